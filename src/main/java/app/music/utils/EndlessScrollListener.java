/*
 * Calls onLoadMore on each scroll event that leaves the last visible row within five rows of the
 * end, passing a page counter that rises by one per call.
 */
package app.music.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a scroll brings the last rows of the list into view.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    static final int VISIBLE_THRESHOLD = 5;
    LinearLayoutManager layoutManager;
    int currentPage = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // With 20 items, a last visible position of 15 fires (15 + 5 >= 20); an empty list never
        // does.
        if (totalItemCount > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
