/*
 * LinearLayout that reads an animation duration from its styled attributes, defaulting to 300,
 * loads the fade animation, and creates a listener that holds a reference to this panel.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private Animation fadeAnimation;
    
    private boolean open = false;
    
    private int animationDuration = 300;

    Animation.AnimationListener animationListener = new PanelAnimationListener(this);
    
    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attribute index 0 is the duration; the TypedArray is recycled straight after reading
        // because the framework reuses these arrays.
        TypedArray a = context.obtainStyledAttributes(attrs, PanelStyleable.SlidingPanel, 0, 0);
        animationDuration = a.getInt(0,300);
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + open;
    }
}
