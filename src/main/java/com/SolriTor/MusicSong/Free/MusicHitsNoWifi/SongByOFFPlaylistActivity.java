/*
 * Shows the songs of one saved playlist, passed in the intent extra "item", in a list under a
 * collapsing header whose two images come from the playlist's art list. onCreate builds the views
 * and starts LoadSongsTask, which reads the songs from dbHelper off the main thread and then
 * builds the SongAdapter and calls refreshSongList to switch between the list and an empty view.
 * onResume repeats the load on every return after the first. Playing, queueing, editing and search
 * all read the shared songs field, and playing writes ApiUrls.playList, playPosition and isOnline
 * before PlayerService is started.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {

    ListHelper playHelper;
    Toolbar toolbar;

    LinearLayout editLayout, deleteLayout, addToPlaylistLayout, addQueueLayout;
    FrameLayout emptyFrame;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;

    RecyclerView songList;
    SongAdapter songAdapter;

    PlaylistItem playlist;
    SearchView searchView;
    /**
     * Each LoadSongsTask run assigns a new list here instead of refilling the old one, so
     * setupAdapter builds a fresh adapter after every load to wrap the current list.
     */
    ArrayList<Song> songs;
    /**
     * False until the first onResume, which only flips it; this stops the load that onCreate
     * already started from running a second time when the screen first appears.
     */
    Boolean resumed = false;
    ImageView collapseImage, collapseImage2;
    TextView songCountText;
    CircularProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then dismisses an open dialog, and closes
        // the activity only when neither applies.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SongByOFFPlaylistActivity.this);

        builder.setTitle(getString(R.string.delete));
        //set message for alert dialog
        builder.setMessage(getString(R.string.sure_delete_playlist));

        //performing positive action
        builder.setPositiveButton( getString(R.string.delete),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which){
                // The second argument is false, the same flag passed when the songs are loaded.
                // Finishing right after removal keeps the screen from showing a playlist that is
                // gone.
                dbHelper.removePlaylist(playlist.getId(),false);
                finish();
            }
        });

        //performing negative action
        builder.setNegativeButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Create and show the AlertDialog
        builder.show();
    }

    private void setupAdapter(){
        // The adapter is rebuilt on each load so that it wraps the list LoadSongsTask just
        // assigned to songs.
        songAdapter = new SongAdapter(SongByOFFPlaylistActivity.this, songs, new OnSongActionListener() {
            @Override
            public void onListChanged() {
                // The adapter reports changes to its list here, so the count text and the list or
                // empty view are brought back in line.
                refreshSongList();
            }

            @Override
            public void onClick(int position) {
                // Taps go to playHelper, created in onCreate with a listener that copies songs
                // into ApiUrls.playList and starts PlayerService at the tapped position.
                playHelper.handleClick(position,"");
            }
        }, getString(R.string.playlist));

        songList.setAdapter(songAdapter);
        // Runs after setAdapter so that the count and visibility match the freshly loaded songs.
        refreshSongList();
    }

    /**
     * Used only when ApiUrls.isOnline is true; confirming replaces the whole queue with this
     * playlist instead of appending to it.
     */
    private void showAddQueueDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.add_to_queue));
        //set message for alert dialog
        builder.setMessage(getString(R.string.off_add_qeue_alert));

        //performing positive action
        builder.setPositiveButton( getString(R.string.add),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which){
                // Clearing before addAll leaves the queue holding exactly this playlist's songs,
                // in order.
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                // Posted as sticky, so subscribers that register later still receive this
                // PlaylistItem with empty strings and null art.
                EventBusHelper.getBus().postSticky(new PlaylistItem("","",null));
                // Playback starts at the first song. The listener then sets isOnline to false, so
                // the next queue press on this screen takes the append branch.
                playHelper.handleClick(0,"");
            }
        });

        //performing negative action
        builder.setNegativeButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Create and show the AlertDialog
        builder.show();
    }

    /**
     * The count reads songs.size() followed by the songs string; for example, 12 songs give "12 "
     * plus that string.
     */
    public void refreshSongList(){
        songCountText.setText(songs.size()+" "+getString(R.string.songs));
        if (songs.size()>0){
            songList.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);

        }else {
            songList.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated empty refreshes from stacking copies of the no-data
            // view.
            emptyFrame.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View feedEmptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button of the shared no-data layout is hidden because this screen offers
            // no retry.
            feedEmptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyFrame.addView(feedEmptyView);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout goes into the content_frame container. The inherited drawer is then
        // locked closed, and the main toolbar is hidden in favour of toolbar_playlist.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, frameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Later calls use playlist without a null check, so callers must always supply the "item"
        // extra.
        playlist = (PlaylistItem)getIntent().getSerializableExtra("item");

        playHelper = new ListHelper(SongByOFFPlaylistActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String songtype) {
                // Marking the queue as not online makes this screen's queue button append without
                // asking.
                ApiUrls.isOnline = false;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = position;
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }

        });
        playHelper.setupWindow(getWindow());
        mainToolbar.setVisibility(View.GONE);


        appBar = (AppBarLayout) findViewById(R.id.mainappbar);

        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getName());

        // Starts empty so that refreshSongList and the click handlers can read its size before the
        // first load ends.
        songs = new ArrayList<>();
        emptyFrame = findViewById(R.id.fl_empty);

        progressBar = findViewById(R.id.pb_song_by_playlist);
        // The progress bar stays hidden; loading shows no spinner.
        progressBar.setVisibility(View.GONE);
        editLayout = findViewById(R.id.ll_edit);
        deleteLayout = findViewById(R.id.ll_delete);
        addToPlaylistLayout = findViewById(R.id.ll_add_2_offplay);
        addQueueLayout = findViewById(R.id.ll_addQueue);


        songList = findViewById(R.id.rv_song_by_playlist);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 =  findViewById(R.id.iv_collapse_playlist2);

        songCountText = findViewById(R.id.tv_playlist_no_song);

        // On Android 10 (Q) and later, the fourth art entry is loaded directly as a string. Before
        // Q it is parsed as an integer and turned into a URI by playHelper.getAlbumArtUri, so a
        // non-numeric entry throws NumberFormatException. Both branches need at least four entries
        // in the art list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Picasso.get().
                    load((String) playlist.getArtList().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage);

            Picasso.get().
                    load((String) playlist.getArtList().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage2);


        } else {
            Picasso.get().
                    load(playHelper.getAlbumArtUri(Integer.parseInt((String) playlist.getArtList().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage);
            Picasso.get().
                    load(playHelper.getAlbumArtUri(Integer.parseInt((String) playlist.getArtList().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(collapseImage2);

        }

        AppBarLayout mainAppBar = (AppBarLayout) findViewById(R.id.mainappbar);
        mainAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header items as the bar collapses. An offset of 0 gives alpha 1, and
                // an offset of -300 with a total scroll range of 600 gives 1 - 0.5 = 0.5. At full
                // collapse the offset equals minus the range, so alpha reaches 0.
                songCountText.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1.0f - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }

        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                // The add screen receives the playlist id under the key "pid".
                intent.putExtra("pid",playlist.getId());
                startActivity(intent);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type",getString(R.string.edit));
                intent.putExtra("pid",playlist.getId());
                // The edit screen receives the edit label, the playlist id and the current songs
                // list, which is sent as a Serializable extra.
                intent.putExtra("array",songs);
                startActivity(intent);
            }
        });

        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty playlist only shows a toast. When the queue is online, a dialog asks
                // before replacing it. Otherwise the songs are appended to the current queue with
                // no check for duplicates, so pressing twice adds them twice.
                if(songs.size()>0){
                    if(ApiUrls.isOnline){
                        showAddQueueDialog();
                    }else{

                        ApiUrls.playList.addAll(songs);
                        EventBusHelper.getBus().postSticky(new PlaylistItem("","",null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        new LoadSongsTask().execute();
    }

    ////////////////////////////////////////////////////////////////SEARCH/////////////////////////////////////

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering runs only while the search box is open and the adapter exists; the
            // adapter's filter decides which songs match.
            if (songAdapter!=null && !searchView.isIconified() ) {
                songAdapter.getFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // 9 combines SHOW_AS_ACTION_IF_ROOM (1) with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search box collapses the header so the filtered list has the room.
                appBar.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Any sticky Album event, including one posted before this activity subscribed, redraws the
     * rows. The event is then removed, so it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album equi) {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(equi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it also collapses the panel or
            // dismisses a dialog first.
            case android.R.id.home:
                // app icon in action bar clicked
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute runs on the main thread and empties the current list. doInBackground reads the
     * playlist's songs from dbHelper off the main thread. onPostExecute runs on the main thread
     * again and builds a new adapter around the result.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The second argument, false, matches the flag passed to removePlaylist.
            songs=dbHelper.loadPlaylistSongs(playlist.getId(),false);
            return null;
        }

        @Override
        protected void onPreExecute() {
            songs.clear();
            // The list shown is the one just emptied, so it is told before it next draws.
            if (songAdapter != null)
                songAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            setupAdapter();
        }
    }

    @Override
    protected void onResume() {
        if (resumed){
            // execute runs onPreExecute at once, so the count set below reads the emptied list.
            // refreshSongList writes the final count when the load ends.
            new LoadSongsTask().execute();

            songCountText.setText(songs.size()+" "+getString(R.string.songs));

            // The header art is loaded again on each return, using the same version split as
            // onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Picasso.get().
                        load((String) playlist.getArtList().get(3))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage2);

                Picasso.get().
                        load((String) playlist.getArtList().get(3))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // On a load error, the last song's image fills both headers. If no
                                // songs are loaded at that moment, both fall back to the
                                // placeholder.
                                if (songs.size()>0){
                                    Picasso.get().load(songs.get(songs.size()-1).getImage()).into(collapseImage);
                                    Picasso.get().load(songs.get(songs.size()-1).getImage()).into(collapseImage2);
                                }else {
                                    collapseImage.setImageResource(R.drawable.placeholder_song);
                                    collapseImage2.setImageResource(R.drawable.placeholder_song);
                                }
                            }
                        });

            } else {

                Picasso.get().
                        load(playHelper.getAlbumArtUri(Integer.parseInt((String) playlist.getArtList().get(3))))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage2);

                Picasso.get().
                        load(playHelper.getAlbumArtUri(Integer.parseInt((String) playlist.getArtList().get(3))))
                        .placeholder(R.drawable.placeholder_song)
                        .into(collapseImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // Same fallback as the Android 10 branch: the last song's image if
                                // any songs are loaded, otherwise the placeholder.
                                if (songs.size()>0){
                                    Picasso.get().load(songs.get(songs.size()-1).getImage()).into(collapseImage);
                                    Picasso.get().load(songs.get(songs.size()-1).getImage()).into(collapseImage2);
                                }else {
                                    collapseImage.setImageResource(R.drawable.placeholder_song);
                                    collapseImage2.setImageResource(R.drawable.placeholder_song);
                                }
                            }
                        });
            }
        }else {
            // The first resume follows onCreate, which has already started a load, so this call
            // only records that the screen has been shown.
            resumed = true;
        }
        super.onResume();
    }
}
