package com.mivorio.dev315366.app300122;

/**
 * Radio41679_PlaylistManager's status. It is kept in preferences and sent in broadcasts by name and
 * read back with valueOf, so every name must stay.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
