/*
 * Lists the songs on the device in a vertical list and starts playback of the tapped song.
 * onCreateView starts SongLoadTask at once. That task fills the shared ApiUrls.songs list through
 * ListHelper.loadSongs only when the list is empty, then builds a SongAdapter over it and switches
 * the empty view. A tap copies every song into the shared play queue, records the position and
 * sends action.ACTION_PLAY to PlayerService. Between onStart and onStop the fragment listens on
 * the event bus, where an Album event redraws the rows.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.music.adapters.SongAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.Album;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongFragment extends Fragment {

    RecyclerView recyclerView;
    SongAdapter songAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String emptyMessage = "";
    SearchView searchView;

    ListHelper itemHelper;

    public static SongFragment newInstance(int page) {
        return new SongFragment();
    }

    /**
     * Builds a new adapter on every call; it is called once per load task, after the songs are in
     * place.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), ApiUrls.songs, new OnSongActionListener() {
            @Override
            public void onClick(int pos) {
                itemHelper.handleClick(pos, "");
            }

            // List changes reported by the adapter are ignored; the empty view is checked only
            // when the adapter is set up.
            @Override
            public void onListChanged() {
            }
        }, "");
        recyclerView.setAdapter(songAdapter);
        updateEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // fragment is visible.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    public void updateEmptyView() {
        if (ApiUrls.songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    /**
     * Being sticky, the most recent Album event posted while the fragment was stopped is delivered
     * as soon as it registers; MAIN makes the redraw run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        // Removing the sticky event consumes it, so the next registration does not receive it
        // again.
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        itemHelper = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // The queue becomes a copy of the whole shared songs list, not only the rows a
                // filter shows, and shuffle is turned off; tapping the third row sets playPosition
                // to 2.
                ApiUrls.shuffle = false;
                ApiUrls.isOnline = false;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(ApiUrls.songs);
                ApiUrls.playPosition = pos;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // All queue fields are written before the service is started with this play
                // action.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // Read here, while attached, so updateEmptyView can show it later without calling
        // getString.
        emptyMessage = getString(R.string.err_no_songs_found);

        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The load starts as soon as the view is built, not when the page becomes visible.
        new SongLoadTask().execute();

        setHasOptionsMenu(true);

        return rootView;
    }

    class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Skipping the load when songs are already present avoids appending the same songs a
            // second time.
            if (ApiUrls.songs.size() == 0) {
                itemHelper.loadSongs();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loading and hides both content views while the
            // spinner shows.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A detached fragment has no activity, so its views are not touched and no adapter is
            // built.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
