/*
 * Runs a ListTask for one categories page: the callback gets onStart on the main thread, the fetch
 * and parse run in the background, and onResult receives the status and categories.
 */
package app.music.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.music.interfaces.CategoriesCallback;
import app.music.items.Category;

/**
 * Fetches one page of categories ({"categories":[...]}) from the URL given to execute.
 */
public class CategoriesTask extends ListTask<Category> {
    CategoriesCallback callback;

    public CategoriesTask(CategoriesCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    ArrayList<Category> parse(JSONObject page) throws JSONException {
        // A page without a "categories" array throws JSONException, which ListTask turns into
        // status "0".
        return JsonFetch.categories(page.getJSONArray("categories"));
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onResult(status, items);
    }
}
