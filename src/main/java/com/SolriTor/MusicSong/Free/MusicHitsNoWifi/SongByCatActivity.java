/*
 * Lists the songs of a category, album or banner and plays the one that is tapped. Banner songs
 * come in the intent. Other types fetch pages from the server with SongsFetchTask, appending each
 * page to songs and asking for the next when scrolling nears the end. showList switches between
 * the list and an error view after each result, and a tap copies songs into the shared queue and
 * starts PlayerService.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The songs of a category or an album, paged from the server, or the songs a home banner
 * carries in its "songs" extra. SongByOfflineActivity fills the same screen from the device.
 */
public class SongByCatActivity extends BaseActivity {
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    SongAdapter adapter;
    ListHelper listHelper;
    ArrayList<Song> songs = new ArrayList<>();
    String type, id;
    /**
     * online is always true on this screen; paged marks server paging, noMoreResults is set by an
     * empty page, and loading blocks a second request while one is running.
     */
    boolean online = true, paged, noMoreResults, loading;
    /**
     * Starts at 1, so the first request asks for page 1.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_song_by_cat);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");

        listHelper = new ListHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                // The whole list becomes the queue, so next and previous in PlayerService walk
                // this screen's songs; isOnline makes the player load url as a URI rather than as
                // a file path.
                ApiUrls.isOnline = online;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = position;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongAdapter(this, songs, new OnSongActionListener() {
            @Override
            public void onClick(int position) {
                listHelper.handleClick(position, "");
            }

            @Override
            public void onListChanged() {
            }
        }, online ? "online" : "");
        recyclerView.setAdapter(adapter);
        load();
    }

    @SuppressWarnings("unchecked")
    void load() {
        // Banner lists arrive complete in the extra, so no scroll listener is added and paged
        // stays false, which hides the retry button.
        if (type.equals(getString(R.string.banner))) {
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            showList(R.layout.layout_err_nodata, R.string.err_no_songs_found);
            return;
        }
        paged = true;
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                // The listener's page number is not used; loadPage takes the activity's own page
                // counter.
                if (!noMoreResults && !loading) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    /**
     * Asks for the current page; only a page that arrives moves on to the next, so a retry after
     * an error asks for the same page again.
     */
    void loadPage() {
        // Without a network, loading stays false and page is unchanged, so a later scroll or retry
        // tries again.
        if (!listHelper.isNetworkAvailable()) {
            showList(R.layout.layout_err_internet, R.string.err_internet_not_conn);
            return;
        }
        loading = true;
        // Only the album type uses the album endpoint, and every other type is treated as a
        // category; with id "7" and page 2, the request is the base URL followed by "7&page=2".
        String url = type.equals(getString(R.string.albums)) ? ApiUrls.URL_SONG_BY_ALBUM : ApiUrls.URL_SONG_BY_CAT;
        new SongsFetchTask(new OnSongsLoadListener() {
            @Override
            public void onStart() {
                // The spinner shows only for the first page; later pages keep the list visible
                // while they load.
                if (songs.isEmpty()) {
                    emptyContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, ArrayList<Song> result) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Any status other than "1" counts as a server error, and rows already loaded stay
                // on screen.
                if (!status.equals("1")) {
                    showList(R.layout.layout_err_server, R.string.err_server);
                } else if (result.isEmpty()) {
                    // An empty page marks the end: later scrolls stop requesting, though retry
                    // still calls loadPage.
                    noMoreResults = true;
                    showList(R.layout.layout_err_nodata, R.string.err_no_songs_found);
                } else {
                    page++;
                    songs.addAll(result);
                    adapter.notifyDataSetChanged();
                    showList(R.layout.layout_err_nodata, R.string.err_no_songs_found);
                }
            }
        }).execute(url + id + "&page=" + page);
    }

    /**
     * Shows the list, or while it is empty the given error layout and message, with a retry
     * button only where there are pages to ask for.
     */
    void showList(int layout, int message) {
        // The choice rests on songs alone, so an error after some pages have loaded keeps the list
        // visible and shows no message.
        recyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        // Cleared each time so that error views do not stack up across calls.
        emptyContainer.removeAllViews();
        if (songs.isEmpty()) {
            View view = getLayoutInflater().inflate(layout, emptyContainer, false);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
            View retry = view.findViewById(R.id.btn_empty_try);
            retry.setVisibility(paged ? View.VISIBLE : View.GONE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            });
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView handle submit itself; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The filter runs inside SongAdapter; the songs list itself is not changed here.
                adapter.getFilter().filter(text);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        adapter.notifyDataSetChanged();
        // Removing the sticky Album stops it being delivered again when this screen or another
        // registers; BaseActivity's onStart refresh does not depend on it.
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
