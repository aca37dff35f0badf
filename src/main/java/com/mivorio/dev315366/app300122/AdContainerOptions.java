package com.mivorio.dev315366.app300122;

/**
 * Options for the container an ad is loaded into; no network reads any yet.
 */
public final class AdContainerOptions {
}
