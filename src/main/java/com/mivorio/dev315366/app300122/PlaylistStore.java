package com.mivorio.dev315366.app300122;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept in an app-private JSON file. The file's first line is its header,
 * {"timestamp": ms since the epoch when the playlist was expanded}, so a load can judge the file's age before
 * reading the playlist, which is the JSON object on the second line. A missing file throws
 * FileNotFoundException; an unreadable one IOException. Setting state to CANCELLED stops a read
 * between tracks.
 */
class PlaylistStore {
    public long timestamp;
    public volatile TaskState state = TaskState.PENDING;
    private final Playlist playlist;
    private String fileName;

    PlaylistStore() {
        this(null);
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the header of the file: its timestamp. */
    void loadHeader(Context context, String fileName) throws IOException {
        this.fileName = fileName;
        state = TaskState.RUNNING;
        try (BufferedReader reader = open(context)) {
            timestamp = new JSONObject(line(reader)).getLong("timestamp");
            end(TaskState.FINISHED);
        } catch (JSONException e) {
            throw failed(e);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        }
    }

    /** Reads the playlist of the file loadHeader read; null when cancelled. */
    Playlist readPlaylist(Context context) throws IOException {
        state = TaskState.RUNNING;
        try (BufferedReader reader = open(context)) {
            line(reader);
            JSONObject json = new JSONObject(line(reader));
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<>();
            for (int i = 0; i < array.length() && !isCancelled(); i++) {
                JSONObject track = array.getJSONObject(i);
                AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("details"), SourceType.valueOf(track.getString("type")));
                item.id = track.getString("id");
                tracks.add(item);
            }
            end(TaskState.FINISHED);
            if (isCancelled())
                return null;
            Playlist loaded = new Playlist(json.getString("id"), json.getString("name"),
                    json.getString("description"), json.getString("author"),
                    json.getString("imageUrl"), json.getString("folder"), tracks);
            loaded.created = timestamp;
            return loaded;
        } catch (JSONException | IllegalArgumentException e) {
            throw failed(e);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        }
    }

    /**
     * Writes the playlist given at construction, stamped with the time it was expanded: now, for a
     * playlist saved for the first time. A loaded playlist saved again keeps its age.
     */
    void save(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try (Writer writer = new OutputStreamWriter(
                context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks())
                tracks.put(new JSONObject().put("id", item.getId()).put("uri", item.getUri())
                        .put("title", item.getTitle()).put("details", item.getDetails())
                        .put("type", item.getType().name()));
            JSONObject json = new JSONObject().put("id", playlist.getId())
                    .put("name", playlist.getName()).put("description", playlist.getDescription())
                    .put("author", playlist.getAuthor()).put("imageUrl", playlist.getImageUrl())
                    .put("folder", playlist.getFolder()).put("tracks", tracks);
            if (playlist.created == 0)
                playlist.created = System.currentTimeMillis();
            timestamp = playlist.created;
            writer.write(new JSONObject().put("timestamp", timestamp) + "\n" + json + "\n");
            end(TaskState.FINISHED);
        } catch (JSONException e) {
            throw failed(e);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        }
    }

    private BufferedReader open(Context context) throws IOException {
        return new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
    }

    private static String line(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null)
            throw new IOException("Playlist file ends early");
        return line;
    }

    // A cancel that came meanwhile stays.
    private void end(TaskState next) {
        if (!isCancelled())
            state = next;
    }

    private IOException failed(Exception cause) {
        end(TaskState.FAILED);
        return new IOException(cause);
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }
}
