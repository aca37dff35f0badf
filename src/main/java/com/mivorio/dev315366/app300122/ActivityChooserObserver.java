/*
 * Relays change and invalidation events from the observed data set to the adapter of the given
 * ActivityChooserView, after the base handling, so views bound to that adapter refresh or reset.
 */
package com.mivorio.dev315366.app300122;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserObserver(final ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
