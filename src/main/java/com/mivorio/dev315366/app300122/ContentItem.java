package com.mivorio.dev315366.app300122;

/** A piece of content in the model; AudioItem is one, through Playable. */
public interface ContentItem {
}
