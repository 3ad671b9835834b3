/*
 * Shows albums in a two-column grid and pages more of them in from the server as the list is
 * scrolled. onCreateView resets the paging state, wires the grid, tap and scroll listeners, and
 * makes the first loadAlbums call. Each AlbumsTask result either appends a page through showAlbums
 * or stores an error text, which updateEmptyView turns into an error panel with a retry button.
 * The fields page, endReached, refreshing and loadingMore are shared between the scroll listener
 * and the task callback. Together they decide which page is asked for next and whether another
 * request may start.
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

import app.music.adapters.AlbumsAdapter;
import app.music.tasks.AlbumsTask;
import app.music.interfaces.AlbumsCallback;
import app.music.interfaces.ItemClickListener;
import app.music.items.Album;
import app.music.utils.ApiUrls;
import app.music.utils.EndlessScrollListener;
import app.music.utils.ListHelper;
import app.music.utils.RecyclerTouchListener;

public class AlbumsFragment extends Fragment {
    /**
     * One list backs the adapter from the first page on. Pages are appended to it, so a scroll
     * load only needs a notify and not a new adapter.
     */
    ArrayList<Album> albums;
    SearchView searchView;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    AlbumsAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    ListHelper listHelper;
    /**
     * Text of the last failure. updateEmptyView compares it with string resources to pick which
     * error layout to inflate.
     */
    String errorMessage;
    /**
     * Next page number to request. It is appended to ApiUrls.ALBUMS_URL and only grows after a
     * successful page that is not empty.
     */
    int page = 1;
    /**
     * Set once an empty page arrives. After that the scroll listener starts no more loads.
     */
    Boolean endReached = false;
    /**
     * False until the first scroll load. It tells showAlbums whether to build a new adapter or
     * notify the existing one. Once set, only onCreateView clears it again.
     */
    Boolean refreshing = false;
    /**
     * True while a scroll-triggered load is pending, so repeated onLoadMore calls start only one
     * request at a time.
     */
    Boolean loadingMore = false;

    public AlbumsFragment() {
    }

    /**
     * Connectivity is checked first. Without a network the internet error is recorded and
     * loadingMore is cleared so a later scroll can try again. Otherwise an AlbumsTask is run for
     * the current page.
     */
    private void loadAlbums() {
        if (listHelper.isNetworkAvailable()) {
            new AlbumsTask(new AlbumsCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing is listed yet, so a scroll
                    // load keeps the visible albums on screen.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String error, ArrayList<Album> array) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // because getString needs an attached context. In that case loadingMore is
                    // left as it was.
                    if (getActivity() != null) {
                        // The callback's error value "1" is treated as success. Any other value
                        // shows the server error panel.
                        if (error.equals("1")) {
                            // An empty page ends paging. With nothing listed the no-albums panel
                            // appears; with albums already shown, updateEmptyView just keeps the
                            // grid visible.
                            if (array.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                endReached = true;
                                updateEmptyView();
                            } else {
                                // Example: page 1 returns items, so page becomes 2 and the next
                                // scroll requests ALBUMS_URL + 2.
                                page++;
                                albums.addAll(array);
                                showAlbums();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Both outcomes hide the spinner and release loadingMore, so the next
                        // scroll can trigger another page.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }).execute(ApiUrls.ALBUMS_URL + page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loadingMore = false;
        }
    }

    /**
     * The first page creates the adapter. After a scroll load (refreshing is true), the existing
     * adapter over the same albums list is kept and only adapter.notifyDataSetChanged() runs on it.
     */
    private void showAlbums() {
        if (!refreshing) {
            adapter = new AlbumsAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when albums exist. Otherwise it rebuilds the empty panel: old children are
     * removed first so only one error view is present, and the layout is chosen by matching
     * errorMessage against the three error strings.
     */
    public void updateEmptyView() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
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
                    // Retry asks for the same page again, since page only advances on a successful
                    // non-empty result.
                    loadAlbums();
                }
            });
            emptyView.addView(view);
        }
    }

    /**
     * Replaces the host's menu items with the search menu and hooks the SearchView to
     * queryListener. This only runs because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
            // Returning false leaves submit handling to the SearchView itself.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering is skipped until the first page has created the adapter, and while the
            // search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks every text change as handled.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener given to ListHelper opens SongByCatActivity for a tapped position. It
        // passes the albums label as type, along with the id and name that adapter.getItem returns
        // for that position.
        listHelper = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", adapter.getItem(position).getId());
                i.putExtra("name", adapter.getItem(position).getName());
                startActivity(i);
            }
        });
        // A fresh list is made each time the view is built, so the first onStart sees size 0 and
        // shows the spinner.
        albums = new ArrayList<>();
        // A view built again for this fragment starts its list over from page 1.
        page = 1;
        endReached = false;
        refreshing = false;
        loadingMore = false;
        progressBar = v.findViewById(R.id.pb_albums);
        emptyView = v.findViewById(R.id.fl_empty);
        recyclerView = v.findViewById(R.id.rv_albums);
        // Two columns of album tiles.
        layoutManager = new GridLayoutManager(getActivity(), 2);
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
        // The page argument of onLoadMore is not used. loadAlbums reads the fragment's own page
        // field, which decides what is fetched.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // A zero delay still runs the load on a later pass of this thread's
                        // looper, after the scroll callback has returned. refreshing is set there
                        // so showAlbums notifies the existing adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                }
            }
        });
        // Requests page 1 once the views and listeners are ready.
        loadAlbums();
        setHasOptionsMenu(true);
        return v;
    }
}
