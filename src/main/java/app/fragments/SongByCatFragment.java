/*
 * Lists music files found through MediaStore and plays them as an offline queue. onCreateView sets
 * up the list and starts LoadSongsTask, whose background step queries MediaStore into the songs
 * field. Only when that task returns to the main thread is the SongAdapter built and either the
 * list or a no-data message shown. The query covers the public Music directory on Android Q and
 * later, and a folder named by R.string.app_name under external storage before that. Taps go
 * through ListHelper.handleClick to the ItemClickListener, which copies songs into the ApiUrls
 * play list with isOnline false and starts PlayerService. The search box filters the adapter, and
 * sticky Album events redraw it while started.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapters.SongAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.Album;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

public class SongByCatFragment extends Fragment {
    RecyclerView recyclerView;
    SongAdapter songAdapter;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    ArrayList<Song> songs;
    ListHelper songPresenter;

    /**
     * Shown by updateEmptyView when the query finds no songs; onCreateView sets it before the load
     * starts.
     */
    String emptyMessage = "";
    SearchView searchView;
    /**
     * The activity, kept for the load that runs off the main thread after the screen may have
     * left it.
     */
    Context context;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // songAdapter stays null until the background load finishes, so typing before then
            // filters nothing.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // A sticky event is delivered as soon as onStart registers, which can be before the
        // background load has built the adapter, hence the null check.
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items already in the shared menu, so only this fragment's search item is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Kept because loadSongsFromMediaStore reads resources and the content resolver from the
        // background thread through this field.
        context = getActivity();

        songPresenter = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // Local files are played as offline songs
                ApiUrls.isOnline = false;
                ApiUrls.playList.clear();
                // The full songs list becomes the queue, and position is used directly as an index
                // into it.
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");

                getActivity().startService(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);

        // Must exist before the task starts, because onPreExecute clears it at once on this
        // thread.
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // onPreExecute runs right here on the calling thread, so the progress bar, empty layout
        // and list must already be bound above.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Runs from onPostExecute after songs is fully filled, so the adapter only ever sees the
     * finished list; each load builds a new adapter.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), songs, new OnSongActionListener() {
            @Override
            public void onClick(int position) {
                songPresenter.handleClick(position, "");
            }

            @Override
            public void onListChanged() {

            }
        }, "");
        recyclerView.setAdapter(songAdapter);
        updateEmptyView();
    }

    /**
     * Shows the list when songs has entries, otherwise shows emptyMessage in a freshly inflated
     * no-data view with its retry button hidden; removing old children first keeps repeated calls
     * from stacking views.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyLayout.addView(view);
        }
    }

    /**
     * Runs on the background thread and only appends to songs; clearing is left to onPreExecute,
     * so calling this twice without it would add duplicates.
     */
    private void loadSongsFromMediaStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Music files stored under the public Music directory
            String selection = MediaStore.Audio.Media.IS_MUSIC + " !=0 AND " + MediaStore.Audio.Media.DATA + " LIKE '" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/%'";
            // A null projection returns every column; rows come back sorted by display name,
            // ascending.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            // moveToFirst returns false for an empty result, which leaves songs empty; the cursor
            // is still closed below.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                    String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artists = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String albumid = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    // MediaStore gives DURATION in milliseconds; formatDuration turns it into the
                    // display string stored on the Song.
                    String dur = songPresenter.formatDuration(duration);
                    // Two labelled parts joined by an HTML line break: for filename a.mp3 and
                    // artist Ann this is the R.string.title text, " - a.mp3</br>", the
                    // R.string.artist text, then " - Ann".
                    String file = context.getString(R.string.title) + " - " + filename + "</br>" + context.getString(R.string.artist) + " - " + artists;

                    Song song = new Song(id, "", "", artists, path, albumid, albumid, filename, dur, file, "0", "0", "0", "0");
                    songs.add(song);
                } while (cursor.moveToNext());
            }
            // Closing outside the loop covers both the filled and the empty result.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Music files stored in a folder named after the app on external storage
            String selection = MediaStore.Audio.Media.IS_MUSIC + " !=0 AND " + MediaStore.Audio.Media.DATA + " LIKE '" + Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name) + "/%'";
            // Same query and row mapping as the Q branch; only the path prefix in the selection
            // differs.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                    String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artists = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String albumid = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    String dur = songPresenter.formatDuration(duration);
                    String file = context.getString(R.string.title) + " - " + filename + "</br>" + context.getString(R.string.artist) + " - " + artists;

                    Song song = new Song(id, "", "", artists, path, albumid, albumid, filename, dur, file, "0", "0", "0", "0");
                    songs.add(song);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the MediaStore query off the main thread: onPreExecute clears songs and shows the
     * spinner, doInBackground fills songs, and onPostExecute builds the adapter and hides the
     * spinner.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            songs.clear();

            emptyLayout.setVisibility(View.GONE);
            // Both the list and the empty layout stay hidden while songs is being filled off the
            // main thread.
            recyclerView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loadSongsFromMediaStore();
            // The result is not used; the loaded data travels through the songs field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment left its activity during the query, the adapter and views are not
            // touched, since updateEmptyView calls requireContext, which throws when detached.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
