/*
 * Holds an icon view and two text views so they can be reused without repeated lookups.
 */
package com.mivorio.dev315366.app300122;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
}
