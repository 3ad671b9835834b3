package app.music.tasks;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import app.music.interfaces.CategoriesCallback;
import app.music.items.Category;

/**
 * Fetches one page of categories ({"categories":[...]}) from the URL given to execute.
 */
public class CategoriesTask extends AsyncTask<String, String, String> {
    CategoriesCallback callback;
    ArrayList<Category> categories = new ArrayList<>();

    public CategoriesTask(CategoriesCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            categories = JsonFetch.categories(JsonFetch.get(urls[0]).getJSONArray("categories"));
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onResult(status, categories);
    }
}
