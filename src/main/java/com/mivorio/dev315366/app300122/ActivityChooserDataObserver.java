/*
 * Forwards data-set change notifications to the chooser view. After the base onChanged runs, it
 * calls the view's static notifyDataChanged with the view it holds.
 */
package com.mivorio.dev315366.app300122;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView activityChooserView) {
        super();
        view = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.notifyDataChanged(view);
    }
}
