package com.mivorio.dev315366.app300122;

final class MetadataListener implements MetadataCallback {
    final AudioService service;

    MetadataListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataResult(MediaMetadata mediaMetadata) {
        // A null result or the empty sentinel leaves the item unchanged. The title is stored in
        // the item's title field.
        if (!(mediaMetadata == null || mediaMetadata == MediaMetadata.empty())) {
            AudioService audioService = this.service;
            AudioItemBuilder audioItemBuilder = new AudioItemBuilder(this.service.currentItem);
            audioItemBuilder.title = mediaMetadata.getTitle();
            audioService.currentItem = audioItemBuilder.build();
            this.service.updateTrackInfo(this.service.buildTrackInfo());
            this.service.notifyItemChanged();
        }
        // Runs whether or not the item changed.
        this.service.resolveSource(mediaMetadata);
    }
}
