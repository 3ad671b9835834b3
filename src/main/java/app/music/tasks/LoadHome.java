/*
 * Loads the home screen in one request. parse fills albums, artists and songs as side effects and
 * returns the banners, which ListTask keeps in items, and onPostExecute hands all four to the
 * listener.
 */
package app.music.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.music.interfaces.HomeDataListener;
import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Banner;
import app.music.items.Song;

/**
 * Fetches the home screen's banners, albums, artists and songs from the URL given to execute.
 */
public class LoadHome extends ListTask<Banner> {
    HomeDataListener listener;
    /**
     * These start empty, so the listener gets empty lists rather than null when the fetch fails.
     */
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
    ArrayList<Banner> parse(JSONObject home) throws JSONException {
        albums = JsonFetch.albums(home.getJSONArray("albums"));
        artists = JsonFetch.artists(home.getJSONArray("artists"));
        songs = JsonFetch.songs(home.getJSONArray("songs"));
        // If "banners" is missing, the three lists above are already filled when the JSONException
        // hits, and the listener still receives them with status "0".
        return JsonFetch.banners(home.getJSONArray("banners"));
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onLoadComplete(status, items, albums, artists, songs);
    }
}
