/*
 * Shows the newest online songs a page at a time in a scrolling list and plays a tapped song
 * through PlayerService. onCreateView resets the paging state and calls loadSongs, which starts a
 * SongsFetchTask for ApiUrls.baseUrl plus the page number. The task's onEnd appends results to
 * songs. It builds the adapter on the first load and only refreshes it on later loads. An
 * EndlessScrollListener asks for the next page, guarded by the loading and noMoreSongs flags.
 * While started, the fragment is registered on the shared event bus, so a sticky Album event
 * redraws the list.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import app.music.adapters.SongAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Album;
import app.music.items.Song;
import app.music.tasks.SongsFetchTask;
import app.music.utils.ApiUrls;
import app.music.utils.EndlessScrollListener;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    RecyclerView recyclerView;

    /**
     * Backs the adapter and is copied into the player queue on tap. It only grows, as each
     * successful page is appended.
     */
    ArrayList<Song> songs;
    SongAdapter latestAdapter;
    FrameLayout emptyContainer;
    ListHelper songManager;
    CircularProgressBar progressBar;
    SearchView searchView;
    String errorMessage;
    /**
     * Next page to request. It starts at 1 and goes up by one only after a page that has at least
     * one song.
     */
    int page = 1;

    /**
     * Set once a successful response has no songs, which stops further scroll loads for this view.
     */
    Boolean noMoreSongs = false;
    /**
     * False for the first load of a view, so updateAdapter builds the adapter. The scroll path
     * sets it true so later pages only notify the existing adapter.
     */
    Boolean reloading = false;
    /**
     * Blocks overlapping requests. The scroll listener sets it, and onEnd clears it only inside
     * its getActivity() != null branch; an attempt made offline clears it at once.
     */
    Boolean loading = false;

    public LatestFragment() {
        // Required empty public constructor
    }

    /**
     * Runs on the main thread: it checks the network, then fetches the current page. Offline, the
     * internet notice appears only while songs is still empty, since updateEmptyView otherwise
     * keeps the list visible.
     */
    private void loadSongs(){
        if (songManager.isNetworkAvailable()) {

            SongsFetchTask songsFetchTask = new SongsFetchTask(new OnSongsLoadListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only for the first page; later pages load with
                    // the list still on screen.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, ArrayList<Song> items) {
                    if(getActivity()!=null){
                        // Only the string 1 counts as success; any other value leads to the server
                        // notice.
                        if (success.equals("1")) {
                            // An empty page ends paging. If earlier pages were loaded,
                            // updateEmptyView keeps the list, so the no-songs notice appears only
                            // when nothing was ever loaded.
                            if (items.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                noMoreSongs= true;
                                updateEmptyView();
                            } else {
                                // For example, if page 1 returns 20 songs, those songs are
                                // appended and page becomes 2, so the next request is baseUrl
                                // followed by 2.
                                page++;
                                songs.addAll(items);
                                updateAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }
            });
            // The page number is appended straight onto baseUrl as text.
            songsFetchTask.execute(ApiUrls.baseUrl + page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * On the first load this builds the adapter over songs and binds it. On scroll-triggered loads
     * it notifies the existing adapter, which the first load must already have created.
     */
    private void updateAdapter(){
        if (!reloading) {
            // The adapter is handed the songs list itself, so later appends show up after
            // notifyDataSetChanged.
            latestAdapter = new SongAdapter(getActivity(), songs, new OnSongActionListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onClick(int position) {
                    songManager.handleClick(position, "");
                }
            },"online");
            recyclerView.setAdapter(latestAdapter);
            updateEmptyView();
        }else {
            latestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started state.
        // A sticky event posted while stopped arrives at the next registration.
        EventBusHelper.getBus().register(this);

    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * When songs is empty, errorMessage must match one of the three error strings. The match picks
     * the no-data, internet or server layout, and the message text is then set on that layout.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Cleared so repeated calls show one notice, not several.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            final TextView tv = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);
            emptyContainer.addView(layout);
        }
    }
    /**
     * Delivered on the main thread. Being sticky, a pending Album event is also delivered on
     * registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album una) {

        // The event's fields are not read; any Album event only redraws the rows. Removing it
        // afterwards stops it from being replayed at the next registration.
        if (latestAdapter != null)
            latestAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(una);

    }
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search box is expanded. Returning true marks the change as
            // handled.
            if (latestAdapter != null && !searchView.isIconified()) {
                latestAdapter.getFilter().filter(newText);
                latestAdapter.notifyDataSetChanged();
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Replaces any existing items so only the search entry shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        songManager = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String tab) {
                // Play the tapped song with the whole list as the queue
                ApiUrls.isOnline = true;
                // Clearing and then copying means pages appended to songs later do not change the
                // queue already handed to the player. playPosition indexes that copy.
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = pos;
                Intent in = new Intent(getActivity(), PlayerService.class);
                in.setAction("action.ACTION_PLAY");
                getActivity().startService(in);
            }
        });

        // A fresh list for each view; this view's adapter is created over it on the first
        // successful load.
        songs = new ArrayList<>();
        // A view built again for this fragment starts its list over from page 1.
        page = 1;
        noMoreSongs = false;
        reloading = false;
        loading = false;
        progressBar = view.findViewById(R.id.pb_latest);
        recyclerView = view.findViewById(R.id.rv_latest);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);

        // onLoadMore fires as the list nears its end. Its page argument is not what gets
        // requested: loadSongs uses the fragment's page field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loading is set before the post, so further scroll calls are ignored until the
                // fetch ends or fails offline.
                if (!noMoreSongs && !loading) {
                    loading = true;
                    // A zero delay still runs the load as a later main-thread message, after this
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first page is requested as soon as the view is built. reloading is false here, so
        // that result creates the adapter.
        loadSongs();
        return view;
    }
}
