/*
 * Shows the songs of one server playlist passed in the launching Intent, fetches them page by
 * page, and lets the user start playback or filter the list. onCreate inflates the screen into the
 * base activity's content frame, wires the toolbar, list and collapsing header, then calls
 * loadSongs. Each successful fetch appends to the shared songs list, advances page, and either
 * builds the adapter or notifies it, while refreshView switches between the list and an error
 * view. Scrolling near the end adds a null placeholder row and requests the next page, with
 * isLoading and noMoreSongs gating those scroll-triggered requests. Tapping a row copies the list
 * into ApiUrls' static playlist and starts PlayerService.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapters.SongAdapter;
import app.music.tasks.SongsFetchTask;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Album;
import app.music.items.PlaylistItem;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EndlessScrollListener;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {



    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Sets up the window, checks the network and routes row clicks to the ItemClickListener given
     * in onCreate.
     */
    ListHelper mainController;


    PlaylistItem playlistItem;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    SearchView searchView;
    ImageView collapseImage,collapseImage2;

    TextView songCountText;
    String errorMessage;


    String playlistType = "";
    /**
     * The one list shared by the adapter, the click handler and refreshView; while a next page
     * loads it ends with a null placeholder.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;
    //Load More
    int page = 1;
    /**
     * isLoading blocks a second scroll-triggered fetch, and noMoreSongs stops paging after an
     * empty page. loadMoreRequested tells onStart to drop the trailing placeholder.
     */
    Boolean noMoreSongs = false, loadMoreRequested = false, isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_song_by_playlist, frameLayout);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        playlistType = getIntent().getStringExtra("type");
        // playlistItem must be present, because its image and id are read later in onCreate and in
        // loadSongs.
        playlistItem = (PlaylistItem) getIntent().getSerializableExtra("item");

        mainController = new ListHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                ApiUrls.isOnline = true;
                // Replaces the static queue with this screen's songs so the service plays from the
                // tapped position.
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = position;

                Intent serviceIntent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                startService(serviceIntent);
            }
        });
        mainController.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_playlist);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The base activity's toolbar is hidden, because this screen uses its own collapsing
        // toolbar as the action bar.
        mainToolbar.setVisibility(View.GONE);

        songs = new ArrayList<>();

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        recyclerView = findViewById(R.id.rv_song_by_playlist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreSongs && !isLoading) {
                    isLoading = true;
                    // Adding null appends a placeholder row; onStart removes it again before the
                    // next page is merged.
                    songs.add(null);
                    songAdapter.notifyItemInserted(songs.size() - 1);

                    // A zero delay runs the fetch in a later main-thread message, after the scroll
                    // callback and the insert notification have returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreRequested = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();

        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);

        // Both header images show the same playlist artwork and fade together as the header
        // collapses.
        Picasso.get().load(playlistItem.getImage()).into(collapseImage);
        Picasso.get().load(playlistItem.getImage()).into(collapseImage2);

        final AppBarLayout appBarLayout = findViewById(R.id.mainappbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout _appBarLayout, int verticalOffset) {
                // Alpha is 1 minus the collapsed fraction. For example, an offset of -150 with a
                // scroll range of 300 gives 0.5, and fully collapsed at -300 gives 0.
                songCountText.setAlpha(1 - Math.abs(((float)verticalOffset) / _appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs(((float)verticalOffset) / _appBarLayout.getTotalScrollRange()));

                collapseImage2.setAlpha(1 - Math.abs(((float)verticalOffset) / _appBarLayout.getTotalScrollRange()));
            }
        });

    }

    private void setupAdapter() {
        // The adapter wraps the same songs list, so later pages only need notifyDataSetChanged to
        // appear.
        songAdapter = new SongAdapter(this, songs, new OnSongActionListener() {
            @Override
            public void onClick(int position) {
                // The empty type string is passed through to the ItemClickListener, which ignores
                // it.
                mainController.handleClick(position, "");
            }
            @Override
            public void onListChanged() {

            }
        },"online");

        recyclerView.setAdapter(songAdapter);

        refreshView();
    }

    private void loadSongs() {
        // When offline, no request is made; only the error message is set and shown.
        if (mainController.isNetworkAvailable()) {

            OnSongsLoadListener listener = new OnSongsLoadListener() {
                @Override
                public void onStart() {
                    if (loadMoreRequested) {
                        // After removal the size equals the placeholder's old index. For example,
                        // 21 rows including the placeholder become 20, and row 20 is reported
                        // removed.
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }

                    // An empty list means this is the first load, so the spinner replaces both the
                    // list and the empty view.
                    if(songs.size() == 0){
                        songs.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, ArrayList<Song> _songs) {
                    // The task reports success with the string "1"; any other value is treated as
                    // a server error.
                    if (success.equals("1")) {
                        if (_songs.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            // An empty page ends paging. Its message only shows when no songs were
                            // loaded at all, because refreshView keeps the list when songs is
                            // non-empty.
                            noMoreSongs = true;
                            refreshView();
                        }
                        else {
                            // page advances only after a non-empty page, so the next request asks
                            // for the following one.
                            page++;

                            songs.addAll(_songs);
                            // The first page builds the adapter, which also refreshes the song
                            // count and the empty view; later pages go to the same adapter.
                            if (songAdapter == null) {
                                setupAdapter();
                            } else {
                                songAdapter.notifyDataSetChanged();
                                refreshView();
                            }
                        }
                    }
                    else {
                        errorMessage = getString(R.string.err_server);
                        refreshView();
                    }

                    // Runs for every outcome of onEnd, so the spinner hides and scroll loading is
                    // re-enabled even after an error.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            };

            SongsFetchTask songsFetchTask = new SongsFetchTask(listener);
            // The request URL is the base URL plus the playlist id plus the page. For example, id
            // 7 on the second load ends in "7&page=2".
            songsFetchTask.execute(ApiUrls.URL_SONG_BY_PLAYLIST + playlistItem.getId() + "&page=" + page);
        }
        else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // A load-more made offline drops its placeholder, so the next scroll may ask again.
            if (isLoading) {
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
                isLoading = false;
            }
            refreshView();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (songAdapter != null) {

                // Filtering applies only while the search view is expanded; typing into a
                // collapsed view changes nothing.
                if(!searchView.isIconified()){

                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit action to the SearchView's default handling.
            return false;
        }
    };
    public void refreshView() {
        // The count text reflects the current songs list, including any rows appended by paging.
        songCountText.setText(songs.size() + " " + getString(R.string.songs));

        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);

            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            // errorMessage must already hold one of these three strings when the list is empty,
            // because the chosen layout supplies the message text and retry button used below.
            if (errorMessage.equals(getString(R.string.err_no_songs_found)))
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                view = inflater.inflate(R.layout.layout_err_server, null);

            TextView emptyMsg = view.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            View btnEmptyTry = view.findViewById(R.id.btn_empty_try);
            // Retry calls loadSongs again with the current page, so a failed first load asks for
            // page 1 again.
            btnEmptyTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });

            emptyLayout.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only
        // otherwise leaves the screen.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
else if (dialog != null && dialog.isShowing()) dialog.dismiss();
        else super.onBackPressed();
    }
    /**
     * A sticky Album event is delivered on the main thread and only triggers a redraw of the rows.
     * The event is then removed so it is not delivered again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album address) {

        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(address);
    }

    //Search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // The search view exists only after the menu is created, so queryListener must not run
        // before this assignment.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow follows the same path as the back button, so an expanded panel
        // collapses before the screen closes.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
