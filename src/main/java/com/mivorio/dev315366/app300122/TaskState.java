package com.mivorio.dev315366.app300122;

/** The state of a cancellable piece of work such as PlaylistStore and PlaylistBuilder. */
enum TaskState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }
