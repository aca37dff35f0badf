package com.mivorio.dev315366.app300122;

/**
 * Maps each PlayOrder ordinal to case numbers 1 to 3, and other ordinals stay 0. The
 * NoSuchFieldError catches let the class load even if PlayOrder no longer has one of these
 * constants.
 */
final class OrderSwitchMap {

    static final int[] $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder = new int[PlayOrder.values().length];

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app300122$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
