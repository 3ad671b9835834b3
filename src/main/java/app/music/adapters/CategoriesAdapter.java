/*
 * Binds categories into cells with name and image, and can drop the loading row that sits at the
 * end of the list while more is fetched.
 */
package app.music.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;

import app.music.items.Category;

public class CategoriesAdapter extends BaseListAdapter<Category> {

    public CategoriesAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }

    @Override
    int layout() {
        return R.layout.item_category;
    }

    @Override
    String text(Category category) {
        return category.getName();
    }

    @Override
    void bind(View row, Category category) {
        ((TextView) row.findViewById(R.id.tv_category_name)).setText(category.getName());
        loadArt(row.findViewById(R.id.iv_category_image), category.getImage());
    }

    /**
     * Drops the trailing loading row, if there is one.
     */
    public void hideLoading() {
        // Only a null last entry is removed, so a second call or an empty list does nothing. It
        // edits list, not filtered, so during a search the row leaves only the full list.
        if (!list.isEmpty() && list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
            notifyDataSetChanged();
        }
    }
}
