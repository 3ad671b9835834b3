/*
 * CategoriesTask calls onStart before fetching and onResult with status "1" or "0" and the
 * categories.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.music.items.Category;

public interface CategoriesCallback {
    void onStart();

    void onResult(String status, ArrayList<Category> categories);
}
