/*
 * Empty interface; MediaPlayerWrapper holds one in its callback field.
 */
package com.mivorio.dev315366.app300122;

public interface PlayerCallback {
}
