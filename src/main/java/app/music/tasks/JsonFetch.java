/*
 * Fetches a JSON object over HTTP and turns the server's arrays into item lists for the tasks.
 * Every field is read with getString, so a missing key throws JSONException and loses the whole
 * list rather than one entry. Banners nest songs, so banners calls songs for each entry.
 */
package app.music.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Banner;
import app.music.items.Category;
import app.music.items.Song;

/**
 * The tasks' shared part: fetching a JSON object over HTTP and turning the server's arrays into items.
 */
class JsonFetch {

    static JSONObject get(String url) throws IOException, JSONException {
        // This is a blocking network call; the tasks make it from doInBackground, which keeps it
        // off the main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 becomes an IOException, so an error body is never parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // The body is read as UTF-8, whatever charset the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is put back after each line; JSON treats it as whitespace, so the
                // parse is unchanged.
                text.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(text.toString());
        } finally {
            // Runs after success and after any throw in the try, so the connection is always
            // disconnected.
            connection.disconnect();
        }
    }

    static ArrayList<Song> songs(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getString also turns numbers into text, so a numeric id such as 7 becomes "7".
            songs.add(new Song(o.getString("id"), o.getString("cat_id"), o.getString("cat_name"),
                    o.getString("artist"), o.getString("url"), o.getString("image"), o.getString("image_small"),
                    o.getString("title"), o.getString("duration"), o.getString("description"),
                    o.getString("total_rate"), o.getString("avg_rate"), o.getString("views"),
                    o.getString("downloads")));
        }
        return songs;
    }

    static ArrayList<Album> albums(JSONArray array) throws JSONException {
        ArrayList<Album> albums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // The "thumb" key must be present even though Album does not keep it; without it the
            // parse fails.
            albums.add(new Album(o.getString("id"), o.getString("name"), o.getString("image"),
                    o.getString("thumb"), o.getString("artist")));
        }
        return albums;
    }

    static ArrayList<Category> categories(JSONArray array) throws JSONException {
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            categories.add(new Category(o.getString("id"), o.getString("name"), o.getString("image")));
        }
        return categories;
    }

    static ArrayList<Artist> artists(JSONArray array) throws JSONException {
        ArrayList<Artist> artists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // The "image" and "thumb" keys must be present even though Artist keeps neither.
            artists.add(new Artist(o.getString("id"), o.getString("name"), o.getString("image"), o.getString("thumb")));
        }
        return artists;
    }

    static ArrayList<Banner> banners(JSONArray array) throws JSONException {
        ArrayList<Banner> banners = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Each banner needs a "songs" array, parsed under the same rules as top-level songs.
            banners.add(new Banner(o.getString("id"), o.getString("name"), o.getString("image"),
                    songs(o.getJSONArray("songs"))));
        }
        return banners;
    }
}
