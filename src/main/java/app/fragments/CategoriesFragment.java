/*
 * Lists categories in a three-column grid and loads further pages from the server as the user
 * scrolls. onCreateView resets the paging state, sets up the grid, tap and scroll listeners, and
 * calls loadCategories. Each CategoriesTask result either appends a page through showCategories or
 * stores an error text, which updateEmptyView turns into a retry panel. During a scroll load a
 * null entry is appended to categories as a loading row. The result callback or the offline branch
 * then removes or hides that row, so the list and the adapter notifications have to stay in step.
 * The fields page, endReached, refreshing and loadingMore carry paging state between the scroll
 * listener and the callback.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.music.adapters.CategoriesAdapter;
import app.music.tasks.CategoriesTask;
import app.music.interfaces.CategoriesCallback;
import app.music.interfaces.ItemClickListener;
import app.music.items.Category;
import app.music.utils.ApiUrls;
import app.music.utils.EndlessScrollListener;
import app.music.utils.ListHelper;
import app.music.utils.RecyclerTouchListener;

public class CategoriesFragment extends Fragment {
    /**
     * Shared with the adapter. It may end in a null entry while a scroll load is pending.
     */
    ArrayList<Category> categories;
    SearchView searchView;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    CategoriesAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    ListHelper listHelper;
    /**
     * Text of the last failure. updateEmptyView matches it against string resources to choose the
     * error layout.
     */
    String errorMessage;
    /**
     * Next page number appended to CATEGORIES_URL. Only a successful non-empty page advances it.
     */
    int page = 1;
    /**
     * Set by an empty page. From then on onLoadMore only hides the loading row.
     */
    Boolean endReached = false;
    /**
     * False until the first scroll load. It decides whether a result removes the trailing loading
     * row, and whether showCategories builds a new adapter or notifies the current one.
     */
    Boolean refreshing = false;
    /**
     * Guards against starting a second scroll load before the current one reports back.
     */
    Boolean loadingMore = false;

    public CategoriesFragment() {
    }

    /**
     * Checks connectivity, then runs a CategoriesTask for the current page. Offline, it records
     * the internet error and clears loadingMore so scrolling can try again.
     */
    private void loadCategories() {
        if (listHelper.isNetworkAvailable()) {
            new CategoriesTask(new CategoriesCallback() {
                @Override
                public void onStart() {
                    // The spinner covers the grid only when nothing is listed yet. During a scroll
                    // load the loading row shows progress instead.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String error, ArrayList<Category> array) {
                    // A result that arrives after the fragment is detached is ignored, since
                    // getString needs an attached context. loadingMore then stays set.
                    if (getActivity() != null) {
                        // The callback's error value "1" is the success path. Any other value
                        // leads to the server error.
                        if (error.equals("1")) {
                            // This relies on the last entry being the null added in onLoadMore.
                            // adapter.notifyItemRemoved gets the size after the removal.
                            if (refreshing) {
                                // drop the loading row added before this page was requested
                                categories.remove(categories.size() - 1);
                                // Example: with 12 categories and the null at index 12, the
                                // removal leaves size 12, and notifyItemRemoved(12) names exactly
                                // the removed row.
                                adapter.notifyItemRemoved(categories.size());
                            }
                            // An empty page stops paging. hideLoading is wrapped so that a failure
                            // there is only printed and the empty view still updates.
                            if (array.size() == 0) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                endReached = true;
                                try {
                                    adapter.hideLoading();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyView();
                            } else {
                                // Example: a first page of items moves page from 1 to 2, so the
                                // next scroll load requests CATEGORIES_URL + 2.
                                page++;
                                categories.addAll(array);
                                showCategories();
                            }
                        } else {
                            // Server errors leave page unchanged, so a retry asks for the same
                            // page. When entries are listed, updateEmptyView only keeps the grid
                            // visible.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Both outcomes hide the spinner and release loadingMore for the next
                        // scroll.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }).execute(ApiUrls.CATEGORIES_URL + page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // A load-more made offline drops its loading row, so the next scroll may ask again.
            if (refreshing) {
                adapter.hideLoading();
            }
            updateEmptyView();
            loadingMore = false;
        }
    }

    /**
     * The first page creates the adapter. After a scroll load, the existing adapter over the same
     * list is kept and only adapter.notifyDataSetChanged() runs on it.
     */
    private void showCategories() {
        if (!refreshing) {
            adapter = new CategoriesAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the grid when the list has entries. Otherwise it clears the empty panel and inflates
     * the one error layout whose string equals errorMessage, then fills in the message and a retry
     * button.
     */
    public void updateEmptyView() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                view = mInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = mInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = mInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView msg = view.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            View tryBtn = view.findViewById(R.id.btn_empty_try);
            tryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrying reuses the current page number.
                    loadCategories();
                }
            });
            emptyView.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Swaps in the search menu and connects its SearchView to queryListener.
        // setHasOptionsMenu(true) in onCreateView makes this callback run.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        final MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // No filtering happens before the first page has created the adapter, or while the
            // search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Every text change is reported as handled.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        // A tap reaches listHelper.handleClick through the touch listener below. This listener
        // sends the category's id and name from adapter.getItem, with the categories label as
        // type, to SongByCatActivity.
        listHelper = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.categories));
                i.putExtra("id", adapter.getItem(position).getId());
                i.putExtra("name", adapter.getItem(position).getName());
                startActivity(i);
            }
        });
        // A new empty list each time the view is built, so the first onStart shows the spinner.
        categories = new ArrayList<>();
        // A view built again for this fragment starts its list over from page 1.
        page = 1;
        endReached = false;
        refreshing = false;
        loadingMore = false;
        progressBar = v.findViewById(R.id.pb_cat);
        emptyView = v.findViewById(R.id.fl_empty);
        recyclerView = v.findViewById(R.id.rv_cat);
        // Three columns per row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows take the full width of the grid
                return (adapter.isHeader(position) ? layoutManager.getSpanCount() : 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listHelper.handleClick(position, "");
            }
        }));
        // The page argument is unused. loadCategories reads the fragment's page field instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // a null entry stands for the loading row
                        // one left by a page that failed goes first
                        adapter.hideLoading();
                        // Example: with 12 categories the null lands at index 12, so size becomes
                        // 13 and the insert is reported at 12.
                        categories.add(null);
                        // adapter.notifyItemInserted receives the position of the null row.
                        adapter.notifyItemInserted(categories.size() - 1);
                        // The zero-delay post defers the load to a later pass of this thread's
                        // looper. refreshing is set there, so the result removes the loading row
                        // and notifies the existing adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once paging has ended, each further scroll callback hides any loading row
                    // still shown.
                    adapter.hideLoading();
                }
            }
        });
        // Requests page 1 after the views and listeners are in place.
        loadCategories();
        setHasOptionsMenu(true);
        return v;
    }


}
