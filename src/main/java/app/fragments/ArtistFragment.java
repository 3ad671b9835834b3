/*
 * Shows the device's media-store artists in a three-column grid that can be searched, and opens an
 * offline song list for a tapped artist. onCreateView builds the views and clears the adapter and
 * loaded flag. When the page becomes visible, setUserVisibleHint starts ArtistLoadTask. That task
 * fills the shared ApiUrls.artists list off the main thread, but only while the list is empty.
 * Back on the main thread, setupAdapter attaches an adapter over that shared list, and
 * updateEmptyView switches between the grid and an inflated empty-state message.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapters.ArtistAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.items.Artist;
import app.music.utils.ApiUrls;
import app.music.utils.ListHelper;
import app.music.utils.RecyclerTouchListener;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistFragment extends Fragment {

    RecyclerView recyclerView;
    ArtistAdapter artistAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String emptyMessage = "";
    SearchView searchView;

    ListHelper itemHelper;
    /**
     * The activity, kept for the load that runs off the main thread after the page may have left it.
     */
    Context context;

    /**
     * The page argument is not used; each call returns a fresh fragment with no arguments.
     */
    public static ArtistFragment newInstance(int page) {
        return new ArtistFragment();
    }

    /**
     * Set to true once an adapter exists and cleared on each onCreateView, so the load starts at
     * most once per view.
     */
    Boolean loaded = false;

    /**
     * Builds and attaches the adapter on a view's first call; later calls just refresh the list
     * and empty-view visibility.
     */
    private void setupAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), ApiUrls.artists, false);
            recyclerView.setAdapter(artistAdapter);
            loaded = true;
        }
        updateEmptyView();
    }

    // Artists are loaded lazily the first time the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A null recyclerView means onCreateView has not run, so a hint that arrives before the
        // view exists starts no load.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new ArtistLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadArtists() {
        // Only the _ID and ARTIST columns are read, with no selection or sort order, so rows come
        // in whatever order the provider returns.
        String col[] = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, col, null, null, null);
        // An empty result makes moveToFirst return false, which skips the loop and leaves the list
        // empty, so the empty message shows.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                // The value is the artist row's _ID, read as a long and turned into a string.
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));

                // The two "null" arguments are literal text, not Java null; rows are appended to
                // the shared static list from the background thread.
                ApiUrls.artists.add(new Artist(albumId, artistName, "null", "null"));

            }
            while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the shared list's size, so the result reflects every artist loaded, not just those
     * shown after filtering.
     */
    public void updateEmptyView() {
        if (ApiUrls.artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several copies of the no-data
            // layout.
            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);
            // The retry button is hidden because nothing in this fragment reloads on request.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items added by the activity or other fragments before only the search
        // item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Collapsing the action view turns search into an icon, which is the state isIconified
        // checks below.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling; filtering
            // happens only as the text changes.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        context = getActivity();
        // A view built again for a kept page gets its adapter on the next visible hint.
        artistAdapter = null;
        loaded = false;

        itemHelper = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                i.putExtra("type", getString(R.string.artist));
                // The id and name come from the adapter's item at the tapped position and are sent
                // with type set to the artist string.
                i.putExtra("id", artistAdapter.getItem(pos).getId());
                i.putExtra("name", artistAdapter.getItem(pos).getName());
                startActivity(i);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps are caught by a touch listener on the RecyclerView, not by the adapter, then passed
        // to itemHelper with an empty type.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                itemHelper.handleClick(position, "");
            }
        }));

        // Without this call onCreateOptionsMenu is never invoked and no search item appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    class ArtistLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Skipping the query when artists are already loaded keeps a second view from
            // appending duplicate rows.
            if (ApiUrls.artists.size() == 0)
                loadArtists();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query, hiding both content views so only the
            // spinner shows.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null activity means the fragment has been detached during the load, so its views
            // and context are left alone.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
