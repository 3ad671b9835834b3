package app.music.tasks;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.music.interfaces.HomeDataListener;
import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Banner;
import app.music.items.Song;

/**
 * Fetches the home screen's banners, albums, artists and songs from the URL given to execute.
 */
public class LoadHome extends AsyncTask<String, String, String> {
    HomeDataListener listener;
    ArrayList<Banner> banners = new ArrayList<>();
    ArrayList<Album> albums = new ArrayList<>();
    ArrayList<Artist> artists = new ArrayList<>();
    ArrayList<Song> songs = new ArrayList<>();

    public LoadHome(HomeDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONObject home = JsonFetch.get(urls[0]);
            ArrayList<Banner> banners = JsonFetch.banners(home.getJSONArray("banners"));
            ArrayList<Album> albums = JsonFetch.albums(home.getJSONArray("albums"));
            ArrayList<Artist> artists = JsonFetch.artists(home.getJSONArray("artists"));
            songs = JsonFetch.songs(home.getJSONArray("songs"));
            this.banners = banners;
            this.albums = albums;
            this.artists = artists;
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onLoadComplete(status, banners, albums, artists, songs);
    }
}
