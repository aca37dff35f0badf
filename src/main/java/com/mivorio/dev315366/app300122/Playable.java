/*
 * Subinterface of ContentItem that adds no members of its own.
 */
package com.mivorio.dev315366.app300122;

public interface Playable extends ContentItem {
}
