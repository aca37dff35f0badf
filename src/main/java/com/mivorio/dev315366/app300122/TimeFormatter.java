package com.mivorio.dev315366.app300122;

/**
 * Formats a playback position in milliseconds as minutes and seconds, e.g. 65000 as "1:05".
 */
final class TimeFormatter {
    static String format(int ms) {
        int seconds = ms / 1000;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
