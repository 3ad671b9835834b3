/*
 * Shared RecyclerView adapter for the app's lists. Subclasses give a layout, the text to search
 * and a bind step, and this class handles view types, the search filter, removal and art loading.
 * A null entry is drawn with the loading layout and never bound. Two lists are kept: list holds
 * every item and filtered is what is shown, and they are the same object until a non-empty query
 * publishes a list of its own.
 */
package app.music.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.music.utils.ListHelper;

/**
 * Rows of one list, a null entry being the loading row. The filter keeps the given list and
 * shows it as it stands whenever no query is active.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    /**
     * Because filtered starts as list and an empty query sets it back to list, changes made to
     * list show at once unless a search is active.
     */
    ArrayList<T> list, filtered;
    ListHelper helper;
    Filter filter;

    BaseListAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
        filtered = list;
        helper = new ListHelper(context);
    }

    abstract int layout();

    abstract String text(T item);

    abstract void bind(View row, T item);

    public T getItem(int position) {
        return filtered.get(position);
    }

    public boolean isHeader(int position) {
        return filtered.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a null entry, the loading row, and 0 a real item; onCreateViewHolder picks
        // the layout from this value.
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract;
        // bind looks views up through itemView on each call.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(viewType == 1 ? R.layout.item_loading : layout(), parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = filtered.get(position);
        // Null entries are loading rows, so nothing is bound to them.
        if (item != null) {
            bind(holder.itemView, item);
        }
    }

    void remove(T item) {
        list.remove(item);
        // While a search shows its own list, the item is taken out of both lists, so it leaves the
        // screen now and stays gone once the search is cleared.
        if (filtered != list) {
            filtered.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * A whole number is a device album id; anything else is loaded as a URL or path.
     */
    void loadArt(ImageView view, String image) {
        Uri uri;
        try {
            uri = helper.getAlbumArtUri(Integer.parseInt(image));
        } catch (NumberFormatException e) {
            uri = image == null ? null : Uri.parse(image);
        }
        // With a null uri Picasso starts no request and only sets the placeholder.
        Picasso.get().load(uri).placeholder(R.drawable.placeholder_song).into(view);
    }

    /** One filter, so that a newer query cancels the one before it. */
    @Override
    public Filter getFilter() {
        if (filter != null) {
            return filter;
        }
        return filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults results = new FilterResults();
                // Results start as the full list, so a null or empty query shows every item again,
                // loading rows included.
                results.values = list;
                if (query != null && query.length() > 0) {
                    String q = query.toString().toLowerCase();
                    ArrayList<T> found = new ArrayList<>();
                    // Walks a copy of list rather than list itself, since performFiltering runs
                    // off the main thread.
                    for (T item : new ArrayList<>(list)) {
                        // Example: the query "Rock" becomes "rock" and matches an album whose text
                        // is "Rock Hits\nVarious". Null loading rows are never kept in search
                        // results.
                        if (item != null && String.valueOf(text(item)).toLowerCase().contains(q)) {
                            found.add(item);
                        }
                    }
                    results.values = found;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread. The cast holds because both paths in performFiltering
                // put an ArrayList<T> in values.
                filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
