package com.mivorio.dev315366.app300122;

/**
 * Has no state; its single instance is NoOpTokenHolder.token.
 */
public final class NoOpToken {
    private NoOpToken() {
    }

    // Used by NoOpTokenHolder to create the single instance.
    NoOpToken(byte unused) {
        this();
    }
}
