/*
 * Common base activity that builds the drawer, toolbar, player panel and a RecentSongsStore in
 * onCreate, then keeps the panel in step with the shared queue. While started it is registered on
 * the EventBus. Each onStart, and each sticky PlaylistItem or Album event, calls
 * ContentHolder.refresh, which shows the song at ApiUrls.playPosition through showSongInfo. Panel
 * buttons start PlayerService with the action held in their tag. Screens opened from other screens
 * call showScreen after super.onCreate.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.music.items.Album;
import app.music.items.PlaylistItem;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.RecentSongsStore;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame every screen extends: the drawer, the toolbar, the content frame and the player
 * panel showing the queue's current song.
 */
public class BaseActivity extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar mainToolbar;
    public SlidingUpPanelLayout slidingPanel;
    public Dialog dialog;
    public ContentHolder contentHolder;
    public RecentSongsStore dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; ContentHolder, which looks up the
        // panel views, is built last for the same reason.
        setContentView(R.layout.activity_base);
        mainToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();
        dbHelper = new RecentSongsStore(this);
        contentHolder = new ContentHolder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering also delivers any sticky PlaylistItem or Album already posted, and
        // subscriber methods declared in subclasses are picked up too.
        EventBusHelper.getBus().register(this);
        contentHolder.refresh();
    }

    @Override
    protected void onStop() {
        // Unregistering on stop keeps a hidden screen from handling player events; the next
        // onStart catches up by refreshing.
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Shows the song in the panel without playing it.
     */
    public void showSongInfo(Song song, String from) {
        contentHolder.title.setText(song.getTitle());
        contentHolder.artist.setText(song.getArtist());
        Uri art = Uri.parse(ApiUrls.isOnline ? song.getImageSmall()
                : "content://media/external/audio/albumart/" + song.getImage());
        Picasso.get().load(art).placeholder(R.drawable.panel_art).into(contentHolder.art);
        Picasso.get().load(art).placeholder(R.drawable.panel_art).into(contentHolder.bigArt);
        // Reads the static player directly; with no player, or a paused one, the play icon is
        // shown.
        boolean playing = PlayerService.player != null && PlayerService.player.getPlayWhenReady();
        contentHolder.play.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /**
     * For a screen opened from another: its layout in the content frame, the drawer locked and the
     * toolbar's button going back, since the drawer toggle owns that button.
     */
    void showScreen(int layout) {
        // Relies on drawerLayout and mainToolbar from onCreate, so it must follow super.onCreate.
        getLayoutInflater().inflate(layout, findViewById(R.id.content_frame));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainToolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public Boolean checkStoragePermission() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onQueueChanged(PlaylistItem item) {
        contentHolder.refresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChanged(Album album) {
        contentHolder.refresh();
    }

    public class ContentHolder implements View.OnClickListener {
        TextView title, artist;
        ImageView art, bigArt;
        ImageButton play;

        ContentHolder() {
            title = findViewById(R.id.tv_panel_title);
            artist = findViewById(R.id.tv_panel_artist);
            art = findViewById(R.id.iv_panel_art);
            bigArt = findViewById(R.id.iv_panel_art_big);
            play = findViewById(R.id.ib_panel_play);
            play.setOnClickListener(this);
            findViewById(R.id.ib_panel_prev).setOnClickListener(this);
            findViewById(R.id.ib_panel_next).setOnClickListener(this);
        }

        /**
         * The button's tag is the action sent to the player.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BaseActivity.this, PlayerService.class);
            // The tag must equal one of PlayerService's action strings, such as
            // "action.ACTION_TOGGLE"; any other string reaches the service and does nothing.
            intent.setAction((String) view.getTag());
            startService(intent);
        }

        public void refresh() {
            // An empty queue, or a position past its end, leaves the panel showing whatever it
            // showed before.
            if (ApiUrls.playPosition < ApiUrls.playList.size()) {
                showSongInfo(ApiUrls.playList.get(ApiUrls.playPosition), "");
            }
        }

        public void showOffline() {
            title.setText(R.string.err_internet_not_conn);
            artist.setText("");
        }
    }
}
