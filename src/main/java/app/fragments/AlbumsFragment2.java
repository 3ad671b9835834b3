/*
 * Shows the device's albums, read from the media store, in a two-column grid with a search filter,
 * and opens an album's songs on tap. Loading starts from setUserVisibleHint once the view exists.
 * LoadAlbumsTask shows the progress bar and fills the shared static list ApiUrls.albums off the
 * main thread. setupAdapter then binds that list, and updateEmptyView picks either the grid or an
 * empty notice. Because ApiUrls.albums outlives this fragment, the query runs only while that list
 * is empty, and later views reuse the albums already in it.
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

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByOfflineActivity;

import app.music.adapters.AlbumsAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.items.Album;
import app.music.utils.ApiUrls;
import app.music.utils.ListHelper;
import app.music.utils.RecyclerTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    AlbumsAdapter albumAdapter;
    /**
     * Text for the empty notice. It is filled from resources in onCreateView, so it is blank
     * before then.
     */
    String emptyMessage = "";
    /**
     * True once an adapter is bound to the current view; onCreateView clears it so the next
     * visible hint loads again.
     */
    Boolean loaded = false;
    GridLayoutManager gridManager;
    ListHelper songController;
    CircularProgressBar progressBar;
    /**
     * The activity, kept for the load that runs off the main thread after the page may have left it.
     */
    Context context;
    public AlbumsFragment2() {
        // Required empty public constructor
    }
    public static AlbumsFragment2 newInstance(int page) {
        return new AlbumsFragment2();
    }

    /**
     * The adapter is built once per view. Setting loaded then stops later visibility calls from
     * starting new loads.
     */
    private void setupAdapter(){
        // A second task finishing on the same view skips this block and only refreshes the empty
        // notice.
        if (albumAdapter == null) {
            // The adapter is given the shared ApiUrls.albums list itself, the same list loadAlbums
            // appends to.
            albumAdapter = new AlbumsAdapter(getActivity(), ApiUrls.albums, false);
            recyclerView.setAdapter(albumAdapter);
            loaded = true;
        }
        updateEmptyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Load the albums the first time the page becomes visible
        if (isVisibleToUser && recyclerView != null) {
            // A hint that arrives before onCreateView finds recyclerView null and starts nothing.
            // loaded is set only when a task finishes, in setupAdapter.
            if(!loaded){
                new LoadAlbumsTask().execute();
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * String type parameters carry nothing: no argument is passed and null is returned.
     */
    class LoadAlbumsTask extends AsyncTask<String , String, String> {

        @Override
        protected void onPreExecute() {


            // Hides both the grid and the notice so only the spinner shows while the query runs.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            // The query runs only when the shared list is empty. If an earlier view already filled
            // it, the task just rebinds those albums. An empty media store leaves the list empty,
            // so each new load queries again.
            if (ApiUrls.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String success) {
            // Views are touched only while getActivity() is non-null.
            if(getActivity()!=null){
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads every album row from the external media store and appends one Album per row to
     * ApiUrls.albums. It does not clear the list first, so it relies on the emptiness check in
     * doInBackground. It uses the context field, so onCreateView must have run.
     */
    public void loadAlbums(){
        Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // The order here matters: the loop below reads columns through this array by index, with 0
        // as id, 1 as album, 2 as artist and 3 as the art path.
        String[] albumCursor = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
        };
        // A null cursor skips loading and leaves the list as it was.
        Cursor c = context.getContentResolver().query(albumUri, albumCursor, null, null, null);
        if (c != null) {
            // moveToFirst returns false when there are no rows, so an empty result adds nothing.
            if (c.moveToFirst()) {
                do {

                    String id = String.valueOf(c.getLong(c.getColumnIndex(albumCursor[0])));
                    String albumName = c.getString(c.getColumnIndex(albumCursor[1]));
                    String albumArt = "file://" + c.getString(c.getColumnIndex(albumCursor[3]));
                    String artistName = c.getString(c.getColumnIndex(albumCursor[2]));
                    ApiUrls.albums.add(new Album(id, albumName, albumArt, albumArt, artistName));
                } while (c.moveToNext());
            }
            // Closed once all rows are copied; each Album holds plain strings, not the cursor.
            c.close();
        }

    }
    /**
     * Runs on the main thread after each bind. It shows the grid when ApiUrls.albums has entries;
     * otherwise it shows the no-data layout with emptyMessage.
     */
    public void updateEmptyView() {
        if (ApiUrls.albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Clearing first stops a repeated call from stacking a second notice beside the first.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            final TextView tv = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tv.setText(emptyMessage);
            // The retry button of the shared no-data layout is hidden on this page.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
    /**
     * Assigned in onCreateOptionsMenu, which is also where queryListener is attached, so the
     * listener never runs before this is set.
     */
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search box is expanded. Returning true marks the change as
            // handled.
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(newText);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves a submit to the SearchView's default handling.
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the entry from menu_search
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        context = getActivity();
        // A view built again for a kept page gets its adapter on the next visible hint.
        albumAdapter = null;
        loaded = false;

        // On tap, opens SongByOfflineActivity with the album's id and name from albumAdapter at
        // pos, plus the albums label as the type extra.
        songController = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String tab) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getItem(pos).getId());
                intent.putExtra("name", albumAdapter.getItem(pos).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        gridManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Grid taps go to songController.handleClick with the position and an empty tab string.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                songController.handleClick(pos, "");
            }
        }));
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }
}
