/*
 * Each run shows the time view if blinkOn was set, otherwise hides it while keeping its space,
 * then flips blinkOn. With no view, the flag stays unchanged.
 */
package com.mivorio.dev315366.app300122;

 final class Radio41675BlinkIndicatorTask implements Runnable
{
    final Radio41675 radio;

    Radio41675BlinkIndicatorTask(final Radio41675 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkOn) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }

            radio.blinkOn = !radio.blinkOn;
        }
    }
}
