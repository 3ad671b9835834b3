package app.music.tasks;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches one page from the URL given to execute and keeps its list: the status is "1", or "0"
 * with an empty list when the fetch or the parse fails.
 */
abstract class ListTask<T> extends AsyncTask<String, String, String> {
    ArrayList<T> items = new ArrayList<>();

    abstract ArrayList<T> parse(JSONObject page) throws JSONException;

    @Override
    protected String doInBackground(String... urls) {
        try {
            items = parse(JsonFetch.get(urls[0]));
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
