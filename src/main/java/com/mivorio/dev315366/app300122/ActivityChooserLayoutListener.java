/*
 * Keeps a chooser popup in step with its anchor view after each global layout pass, while the
 * popup is showing.
 */
package com.mivorio.dev315366.app300122;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ActivityChooserView view;

    ActivityChooserLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Does nothing unless the popup is open; if the view is no longer shown the popup is
        // dismissed, otherwise show() is called again and any sub-UI listener is told it is
        // visible.
        if (view.isShowing()) {
            if (!view.isShown()) {
                view.getListPopupWindow().dismiss();
            } else {
                view.getListPopupWindow().show();
                if (view.subUiListener != null) {
                    view.subUiListener.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
