/*
 * Shows the favourites saved in RecentSongsStore as a filterable list and starts playback from
 * them. onCreateView copies the stored favourites into the favorites list and builds a SongAdapter
 * over it. When that list is empty, it shows a no-data layout with its retry button hidden instead
 * of the list. A tap goes from the adapter's listener through ListHelper.handleClick into the
 * ItemClickListener, which loads favorites into the shared ApiUrls play list and sends ACTION_PLAY
 * to PlayerService. While started, the fragment listens on the event bus, so a sticky Album event
 * redraws the rows, and the menu's search box filters the adapter as text changes.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import app.music.utils.RecentSongsStore;

public class FavoritesFragment extends Fragment {
    RecyclerView recyclerView;
    SongAdapter favoritesAdapter;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    /**
     * Copy of the stored favourites taken in onCreateView; the adapter shows this list, and a tap
     * copies it whole into the play queue.
     */
    ArrayList<Song> favorites;
    ListHelper songPresenter;
    RecentSongsStore favoritesManager;

    SearchView searchView;

    /**
     * Submitting a query does nothing here; each text change runs the adapter's filter instead,
     * and returning true marks the change as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // searchView is assigned just before this listener is attached in onCreateOptionsMenu,
            // so it is set when this runs; a collapsed (iconified) search view leaves the list
            // unfiltered.
            if (favoritesAdapter != null && !searchView.isIconified()) {
                favoritesAdapter.getFilter().filter(newText);
                favoritesAdapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // period; a sticky event posted while stopped still arrives on the next register.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // onStart always follows onCreateView, so the adapter exists by the time a delivered event
        // reaches this line.
        favoritesAdapter.notifyDataSetChanged();
        // Removing the sticky event stops it being delivered again to this or another subscriber
        // when they next register.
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        favoritesManager = new RecentSongsStore(getActivity());

        songPresenter = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The queue is marked online before the player is started, and position is used
                // directly as an index into favorites.
                ApiUrls.isOnline = true;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(favorites);
                ApiUrls.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");

                getActivity().startService(intent);
            }
        });

        favorites = new ArrayList<>();
        favorites.addAll(favoritesManager.getFavourites());

        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        // Favourites are read synchronously above, so there is no loading phase and the spinner
        // stays hidden.
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter is given the favorites list itself, the same list the click handler copies
        // into the queue.
        favoritesAdapter = new SongAdapter(getActivity(), favorites, new OnSongActionListener() {
            @Override
            public void onClick(int position) {
                songPresenter.handleClick(position, "");
            }

            @Override
            public void onListChanged() {

            }
        }, "fav");
        recyclerView.setAdapter(favoritesAdapter);

        if (favorites.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Only one child is left in emptyLayout: any existing view is removed before the
            // no-data view is added.
            emptyLayout.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(errorView);
        }

        // Without this call onCreateOptionsMenu is never invoked and the search box never appears.
        setHasOptionsMenu(true);

        return view;
    }
}
