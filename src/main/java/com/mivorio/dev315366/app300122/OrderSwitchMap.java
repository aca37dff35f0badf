package com.mivorio.dev315366.app300122;

/**
 * Maps each PlaylistMode ordinal to case numbers 1 to 3, and other ordinals stay 0. The
 * NoSuchFieldError catches let the class load even if PlaylistMode no longer has one of these
 * constants.
 */
final class OrderSwitchMap {

    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder = new int[PlaylistMode.values().length];

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlaylistMode.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
