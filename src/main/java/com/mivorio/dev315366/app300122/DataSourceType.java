/*
 * Kind of source last set on MediaPlayerWrapper. It is NONE before any source is set and after
 * recreate.
 */
package com.mivorio.dev315366.app300122;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
