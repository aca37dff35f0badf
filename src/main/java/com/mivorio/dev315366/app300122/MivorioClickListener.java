package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page, the one the About dialog's texts link to.
 */
final class MivorioClickListener implements View.OnClickListener {
    static final String DEVELOPER_PAGE = "http://studio.example/profiles/samplestudio";
    private final Context context;

    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
    }
}
