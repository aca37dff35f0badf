/*
 * Queue entry that pairs an icon index with the listener to notify, and records the IconLoader
 * that created it.
 */
package com.mivorio.dev315366.app300122;

final class IconRequest {
    final IconLoader owner;
    public IconListener listener;
    public int iconId;

    private IconRequest(IconLoader iconLoader) {
        this.owner = iconLoader;
    }

    IconRequest(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
