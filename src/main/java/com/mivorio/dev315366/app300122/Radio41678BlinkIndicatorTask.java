/*
 * One blink step for `currentTimeView`. When the view exists, it is shown if `radio.unusedFlag` is
 * true and hidden otherwise. The flag is then inverted, so successive runs alternate.
 */
package com.mivorio.dev315366.app300122;

import android.view.View;

final class Radio41678BlinkIndicatorTask implements Runnable {
    private final Radio41678 radio;

    Radio41678BlinkIndicatorTask(Radio41678 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.unusedFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
