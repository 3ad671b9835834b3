package app.music.tasks;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Song;

/**
 * Fetches one page of songs ({"songs":[...]}) from the URL given to execute.
 */
public class SongsFetchTask extends AsyncTask<String, String, String> {
    OnSongsLoadListener listener;
    ArrayList<Song> songs = new ArrayList<>();

    public SongsFetchTask(OnSongsLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            songs = JsonFetch.songs(JsonFetch.get(urls[0]).getJSONArray("songs"));
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, songs);
    }
}
