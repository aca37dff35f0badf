/*
 * Runnable that shows or hides the current-time view according to showTitleBar, then flips the
 * flag, so repeated runs alternate visibility; it does nothing while the view is null.
 */
package com.mivorio.dev315366.app300122;

final class Radio41660ToggleVisibilityTask
            implements Runnable
{

    final com.mivorio.dev315366.app300122.Radio41660 radio;

    Radio41660ToggleVisibilityTask(com.mivorio.dev315366.app300122.Radio41660 obj)
    {
        radio = obj;
    }

    public void run()
    {
        if(radio.timeCurrentView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's space in the
            // layout while hidden.
            if(radio.showTitleBar)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            boolean flag;
            if(!radio.showTitleBar)
                flag = true;
            else
                flag = false;
            radio.showTitleBar = flag;
        }
    }
}
