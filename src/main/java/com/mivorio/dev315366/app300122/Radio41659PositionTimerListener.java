package com.mivorio.dev315366.app300122;

/**
 * Blinks the elapsed time: each run shows the time view or hides it while keeping its space.
 */
final class Radio41659PositionTimerListener
            implements Runnable
{

    final com.mivorio.dev315366.app300122.Radio41659 radio;
    private boolean visible;

    Radio41659PositionTimerListener(com.mivorio.dev315366.app300122.Radio41659 obj)
    {
        radio = obj;
    }

    public void run()
    {
        if(radio.timeCurrentView != null)
        {
            radio.timeCurrentView.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            visible = !visible;
        }
    }
}
