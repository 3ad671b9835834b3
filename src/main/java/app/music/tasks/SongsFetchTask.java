/*
 * Runs a ListTask for one page of songs, calling onStart before and onEnd with the status and
 * songs after, both on the main thread. SongLoadTask reuses it by passing its own listener.
 */
package app.music.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Song;

/**
 * Fetches one page of songs ({"songs":[...]}) from the URL given to execute.
 */
public class SongsFetchTask extends ListTask<Song> {
    OnSongsLoadListener listener;

    public SongsFetchTask(OnSongsLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    ArrayList<Song> parse(JSONObject page) throws JSONException {
        // A response without a "songs" array gives status "0" and an empty list.
        return JsonFetch.songs(page.getJSONArray("songs"));
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, items);
    }
}
