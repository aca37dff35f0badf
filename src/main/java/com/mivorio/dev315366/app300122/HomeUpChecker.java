/*
 * Decides once per instance whether to use home-as-up. The answer is true unless homeSetting is
 * "none" and ThemeHelper.findParent finds nothing, and later calls return the cached answer
 * whatever their arguments.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;

public final class HomeUpChecker {

    private boolean useHomeAsUp;

    private boolean checked;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeSetting) {
        if (!this.checked) {
            String str2 = "shouldUseHomeAsUp called from " + activity;
            this.useHomeAsUp = !"none".equals(homeSetting) || ThemeHelper.findParent(activity) != null;
            this.checked = true;
        }
        return this.useHomeAsUp;
    }
}
