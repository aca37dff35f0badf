package com.mivorio.dev315366.app300122;

/** The tasks' name for TrackInfoTask: the same task type. */
interface Cancelable extends TrackInfoTask {
}
