/*
 * Scrolls the view to x 0 and the offset in radio.trackInfoScrollY, read when run rather than when
 * created.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
    /*
     * METHODS
     */

    ScrollToPositionTask(Radio41661 inRadio, ScrollView inScrollView)
    {
        radio = inRadio;
        scrollView = inScrollView;
    }

    public void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    /*
     * FIELDS
     */

    final Radio41661 radio;
    final ScrollView scrollView;
}
