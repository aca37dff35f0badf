package com.mivorio.dev315366.app300122;

import android.os.AsyncTask;

import java.io.File;

/** Deletes the file at the given path off the main thread and tells the callback whether it is gone. */
final class FileExistsTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileExistsTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onResult(deleted);
    }
}
