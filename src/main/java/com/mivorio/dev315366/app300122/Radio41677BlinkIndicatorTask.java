/*
 * One blink step for the time view. When the view exists, it gets visibility 0 (`VISIBLE`) if
 * `radio.skipDefaults` is true and 4 (`INVISIBLE`) otherwise, and then the flag flips.
 */
package com.mivorio.dev315366.app300122;

final class Radio41677BlinkIndicatorTask implements Runnable
{
	private final Radio41677 radio;

	Radio41677BlinkIndicatorTask(Radio41677 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.skipDefaults)
				radio.timeCurrentView.setVisibility(0);
			else
				radio.timeCurrentView.setVisibility(4);
			radio.skipDefaults = !radio.skipDefaults;
		}
	}
}
