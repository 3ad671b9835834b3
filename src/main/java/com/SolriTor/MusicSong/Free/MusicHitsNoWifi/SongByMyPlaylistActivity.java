/*
 * Shows the songs of one saved playlist: onCreate reads the playlist from the launching intent,
 * loads its songs from the database helper and builds a song adapter over that list. Tapping a row
 * goes through the list helper, whose callback copies the list into the shared play queue in
 * ApiUrls and starts PlayerService with a play action. A search box filters the adapter, while
 * updateEmptyState swaps between the list and a placeholder and refreshes the song count. Back
 * presses close the sliding player panel or an open dialog before leaving the screen.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.music.adapters.SongAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.Album;
import app.music.items.PlaylistItem;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {
    AppBarLayout appBarLayout;
    Toolbar toolbar;

    SearchView searchView;
    RecyclerView recyclerView;
    ArrayList<Song> songs;

    SongAdapter songAdapter;
    PlaylistItem playlist;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    ImageView collapseImage;
    ImageView collapseImage2;
    TextView songCountText;
    ListHelper playbackHelper;
    /**
     * Filters live on each keystroke, but only while the search box is open, so a change from an
     * iconified view leaves the list unfiltered; returning true marks the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happened while typing.
            return false;
        }
    };

    /**
     * Must run after songs is loaded, because the adapter is built over that list; the final call
     * sets the count text and empty view for the first time.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new OnSongActionListener() {

            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onClick(int position) {
                playbackHelper.handleClick(position, "");
            }

        }, "playlist");
        recyclerView.setAdapter(songAdapter);
        updateEmptyState();
    }


    @Override
    public void onBackPressed() {
        // Each press undoes one layer: an expanded player panel collapses first, then an open
        // dialog is dismissed, and only then does the activity handle back normally.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The screen's layout is inflated into the base activity's content frame rather than set
        // as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The launching intent must carry the playlist under "item"; its id and art list are read
        // below.
        playlist = (PlaylistItem) getIntent().getSerializableExtra("item");

        playbackHelper = new ListHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                // The shared queue is cleared and refilled from this screen's songs, and the
                // position set, before the service is started with the play action.
                ApiUrls.isOnline = true;
                ApiUrls.playPosition = position;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                Intent startIntent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                startIntent.setAction("action.ACTION_PLAY");
                startService(startIntent);

            }
        });
        playbackHelper.setupWindow(getWindow());

        mainToolbar.setVisibility(View.GONE);

        appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Replaces the empty list made above with the playlist's songs from the database.
        songs = dbHelper.loadPlaylistSongs(playlist.getId(), true);
        collapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);
        // Reads the fourth entry of the art list, so the playlist needs at least four art entries.
        Picasso.get().load(playlist.getArtList().get(3)).into(collapseImage);
        Picasso.get().load(playlist.getArtList().get(3)).into(collapseImage2);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        // Fade the header views out as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the scroll range, so with a range of
                // 200 an offset of -50 gives alpha 0.75 and a fully collapsed bar gives 0.
                songCountText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
        setupAdapter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_search);
        // Unlike the other menu lookups, the search item needs its SearchView pulled out as its
        // action view so the query listener can be attached.
        MenuItemCompat.setShowAsAction(menuItemSearch, 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening search collapses the app bar so the filtered list gets the room.
                appBarLayout.setExpanded(false);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sticky delivery on the main thread means an event posted earlier still reaches this screen;
     * removing it afterwards stops it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // Rebinds all visible rows.
        songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow follows the same order as the back key, closing the panel or
        // dialog first.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The count text updates on every call, even when the list is empty.
     */
    public void updateEmptyState() {
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several placeholders in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.layout_err_nodata, null);
            View btnTry = view.findViewById(R.id.btn_empty_try);
            // The placeholder's retry button is hidden.
            btnTry.setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

}
