/*
 * Runs a ListTask for one albums page: the callback gets onStart on the main thread, the fetch and
 * parse run in the background, and onResult receives the status and albums.
 */
package app.music.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.music.interfaces.AlbumsCallback;
import app.music.items.Album;

/**
 * Fetches one page of albums ({"albums":[...]}) from the URL given to execute.
 */
public class AlbumsTask extends ListTask<Album> {
    AlbumsCallback callback;

    public AlbumsTask(AlbumsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    ArrayList<Album> parse(JSONObject page) throws JSONException {
        // A page without an "albums" array throws JSONException, which ListTask turns into status
        // "0".
        return JsonFetch.albums(page.getJSONArray("albums"));
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onResult(status, items);
    }
}
