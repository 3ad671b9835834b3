/*
 * Shows a paged list of songs fetched from the server, one page per request, and starts playback
 * of the whole list when a row is tapped. onCreateView sets up the list and a scroll listener,
 * then calls loadSongs for page 1. Scrolling near the end appends a null loading row and calls
 * loadSongs again in append mode. The fetch callbacks update the shared songs list and the page,
 * noMoreResults and loading fields, then hand off to showSongs or showEmptyState. Submitting a
 * search hides this fragment behind a SearchResultsFragment, which builds its request from
 * ApiUrls.searchText.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import app.music.adapters.SongAdapter;
import app.music.tasks.SongsFetchTask;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.interfaces.OnSongsLoadListener;
import app.music.items.Album;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EndlessScrollListener;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategorySongsFragment extends Fragment {
    RecyclerView songList;
    ListHelper songController;
    SongAdapter adapter;
    ArrayList<Song> songs;
    SearchView searchView;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    String errorMessage;
    /**
     * Submitting stores the query in the static ApiUrls.searchText with spaces turned into %20, so
     * "rock music" becomes "rock%20music". The transaction hides this fragment rather than
     * removing it and adds it to the back stack, so going back shows this list again with its
     * loaded pages.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            ApiUrls.searchText =s.replace(" ","%20");
            SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.hide(CategorySongsFragment.this);
            transaction.add(R.id.fragment, searchResultsFragment,getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return false;
        }
        // Typing alone does nothing here; only a submitted query acts.
        @Override
        public boolean onQueryTextChange(String s) {return true;}
    };
    /**
     * The next page number to request; it advances only after a successful fetch that returned
     * songs.
     */
    int page=1;
    /**
     * noMoreResults stops load-more once a page comes back empty. appendMode makes showSongs
     * redraw the existing adapter instead of building a new one. loading blocks a second load-more
     * while one is pending.
     */
    Boolean noMoreResults=false,appendMode=false,loading=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.activity_song_by_cat, container,false);
        // Row taps end here: the current songs are copied into the shared ApiUrls.playList and
        // position indexes into that copy, so playback order matches the list on screen.
        songController=new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String cat_id) {
                ApiUrls.isOnline = true;
                ApiUrls.playList.clear();
                ApiUrls.playList.addAll(songs);
                ApiUrls.playPosition = position;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });

        //initilise views
        songs=new ArrayList<>();
        // A view built again for this fragment starts its list over from page 1.
        page=1; noMoreResults=false; appendMode=false; loading=false;
        emptyContainer =(FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar=(CircularProgressBar)view.findViewById(R.id.pb_song_by_cat);
        songList=(RecyclerView)view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                //check if there are still results
                if (!noMoreResults && !loading){
                    // Raised first so further scroll callbacks do nothing until onEnd, or an attempt
                    // made offline, clears it.
                    loading = true;
                    // A null entry is added at the end as a placeholder while the next page loads;
                    // the fetch's onStart removes it again in append mode.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size()-1);
                    //post a task that loads more songs from server
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //turn on append mode
                            appendMode = true;
                            // appendMode is set just before the request so that onStart strips the
                            // placeholder and showSongs only redraws. The zero-delay post runs
                            // this after the scroll callback has returned.
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();
        setHasOptionsMenu(true);
        return view;
    }



    /**
     * Requests ApiUrls.songsPageUrl followed by the page number, so page 3 asks for songsPageUrl +
     * "3". When offline, nothing is requested and the no-internet state is shown instead.
     */
    private void loadSongs() {
        //check if internet is connected
        if (songController.isNetworkAvailable()){
            //create fetch task
            SongsFetchTask fetchTask=new SongsFetchTask(new OnSongsLoadListener() {
                @Override
                public void onEnd(String fetch_status, ArrayList<Song> returned_songs) {
                    //check if activity is attached
                    if (getActivity() != null) {
                        //check if the fetch succeeded
                        if (fetch_status.equals("1")) {
                            //check if retured results are empty
                            if (returned_songs.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends paging. If earlier pages are already listed,
                                // showEmptyState keeps the list visible, so only an empty first
                                // page shows the no-songs layout.
                                noMoreResults = true;
                                showEmptyState();
                            } else {
                                //add the new results to songs
                                page++;
                                songs.addAll(returned_songs);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        //hide progressbar
                        progressBar.setVisibility(View.GONE);
                        // Cleared on every attached outcome, success or failure, so a later scroll
                        // can load again unless noMoreResults is set.
                        loading=false;
                    }
                }

                @Override
                public void onStart() {
                    //check if theres artificial progress
                    if (appendMode){
                        // In append mode the last entry is the null placeholder. After it is
                        // removed, the size equals its former index: 21 entries drop to 20, and
                        // item 20 is reported removed.
                        songs.remove(songs.size()-1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    //check if there are previous songs
                    if (songs.size()==0){
                        //show progressbar
                        songs.clear();
                        // The spinner appears only while nothing is listed yet; later pages load
                        // under the visible list.
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            fetchTask.execute(ApiUrls.songsPageUrl +page);
        }else {
            //show no internet err
            errorMessage=getString(R.string.err_internet_not_conn);
            // A load-more made offline drops its loading row, so the next scroll may ask again.
            if (loading){
                // Only a load-more sets loading before reaching here, so this removes that
                // placeholder row. The first load arrives with loading false and removes nothing.
                songs.remove(songs.size()-1);
                adapter.notifyItemRemoved(songs.size());
                loading=false;
            }
            showEmptyState();
        }
    }

    private void showSongs() {
        // appendMode is set on the first load-more and cleared only for a new view, so only the
        // initial load builds an adapter.
        if (!appendMode){
            //create the adapter
            adapter=new SongAdapter(getActivity(), songs, new OnSongActionListener() {
                @Override
                public void onClick(int position) {
                    songController.handleClick(position,"");
                }
                @Override
                public void onListChanged() {

                }
            },"online");
            //set then adapter to list
            songList.setAdapter(adapter);
            //show empty state if its empty
            showEmptyState();
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Show empty state when theres no songs found
     */
    public void showEmptyState() {
        //show songs if there are songs
        if (songs.size()>0){
            // Any songs at all, even after a later page failed, keep the list on screen and the
            // error area hidden.
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            //show empty state if there are no songs
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Earlier error views are removed first so repeated failures do not stack layouts in
            // the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View nodata = null;
            //check the type of error and replace the layout file resource
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                nodata = inflater.inflate(R.layout.layout_err_nodata, null);
            }else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                nodata = inflater.inflate(R.layout.layout_err_internet, null);
            }else if (errorMessage.equals(getString(R.string.err_server))) {
                nodata = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) nodata.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            View retry = nodata.findViewById(R.id.btn_empty_try);
            retry.setOnClickListener(new View.OnClickListener() {
                // Retry repeats loadSongs with the current page and appendMode unchanged.
                @Override public void onClick(View v) {loadSongs();}
            });
            emptyContainer.addView(nodata);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Registering in onStart and unregistering in onStop means bus events reach this fragment only
     * while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        //register this fragment to receive events
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        //unregister this fragment from receiving events
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Being sticky, an Album posted before registration is delivered too. Removing it afterwards
     * keeps it from arriving again on the next registration, and every row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album){
        if (adapter != null)
            adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
