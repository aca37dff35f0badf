/*
 * Runnable that scrolls the track info view to x 0 and the saved trackInfoScrollY, read when it
 * runs rather than when it was built.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ScrollView;

final class Radio41659ScrollTask
            implements Runnable
{

    final android.widget.ScrollView view;
    final com.mivorio.dev315366.app300122.Radio41659 radio;

    Radio41659ScrollTask(com.mivorio.dev315366.app300122.Radio41659 obj, ScrollView scrollview)
    {
        radio = obj;
        view = scrollview;
    }

    public void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
