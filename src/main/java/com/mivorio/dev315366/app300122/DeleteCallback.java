package com.mivorio.dev315366.app300122;

/** Told by FileExistsTask whether the file was deleted. */
interface DeleteCallback {
    void onResult(boolean deleted);
}
