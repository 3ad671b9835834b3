package app.music.tasks;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import app.music.interfaces.AlbumsCallback;
import app.music.items.Album;

/**
 * Fetches one page of albums ({"albums":[...]}) from the URL given to execute.
 */
public class AlbumsTask extends AsyncTask<String, String, String> {
    AlbumsCallback callback;
    ArrayList<Album> albums = new ArrayList<>();

    public AlbumsTask(AlbumsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            albums = JsonFetch.albums(JsonFetch.get(urls[0]).getJSONArray("albums"));
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onResult(status, albums);
    }
}
