/*
 * Holds the single NoOpToken, created once when this class initializes.
 */
package com.mivorio.dev315366.app300122;

final class NoOpTokenHolder {
    public static final NoOpToken token = new NoOpToken((byte) 0);

    NoOpTokenHolder() {
    }
}
