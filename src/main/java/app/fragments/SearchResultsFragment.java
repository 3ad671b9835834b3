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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.MainActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import app.music.adapters.SongAdapter;
import app.music.tasks.SongsFetchTask;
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

/**
 * Shows paged server results for ApiUrls.searchText, appending each further page as the list is
 * scrolled to its end.
 */
public class SearchResultsFragment extends Fragment {
    RecyclerView songList;
    SongAdapter adapter;
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    String errorMessage;
    CircularProgressBar progressBar;
    ListHelper songController;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override public boolean onQueryTextChange(String s) {return false;}
        @Override
        public boolean onQueryTextSubmit(String s) {
            //check if internet is connected
            if (songController.isNetworkAvailable()){
                // A new query restarts paging at page 1. It also builds a fresh adapter in
                // showSongs and allows load-more again.
                page=1;
                appendMode=false;
                noMoreResults=false;
                // A page of the previous query still on its way is dropped.
                if (fetchTask!=null){fetchTask.cancel(false);}
                loading=false;
                // Apart from this, searchText goes into the request URL as typed. For example,
                // "love song" is sent as "love%20song".
                ApiUrls.searchText =s.replace(" ","%20");
                // Emptying the list makes onStart show the progress bar instead of the previous
                // results.
                songs.clear();
                if (adapter!=null){adapter.notifyDataSetChanged();}
                loadSongs();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    int page=1;
    /**
     * page is the next page to request and advances only on a non-empty successful fetch. loading
     * blocks a second page request while one is in flight. It is cleared in onEnd while attached,
     * and when a new query or a new view starts the list over.
     */
    Boolean noMoreResults=false,appendMode=false,loading=false;
    SongsFetchTask fetchTask;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.activity_song_by_cat, container,false);
        // The host must be a MainActivity; the cast below throws otherwise.
        songController=new ListHelper(getActivity());
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(ApiUrls.searchText);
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
                    loading = true;
                    //post a task that loads more songs from server
                    new Handler().postDelayed(new Runnable() {
                        // Posted rather than run inline, so the load starts only after the current
                        // scroll callback has returned.
                        @Override
                        public void run() {
                            //turn on append mode
                            appendMode=true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // Loads page 1 of whatever ApiUrls.searchText holds when the view is created.
        // CategorySongsFragment sets it before opening this screen.
        loadSongs();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadSongs() {
        //check if internet is connected
        if (songController.isNetworkAvailable()){
            //create fetch task
            fetchTask=new SongsFetchTask(new OnSongsLoadListener() {
                @Override
                public void onEnd(String fetch_status, ArrayList<Song> returned_songs) {
                    //check if activity is attached
                    if (getActivity() != null) {
                        //check if the fetch succeeded
                        if (fetch_status.equals("1")) {
                            //check if retured results are empty
                            if (returned_songs.size() == 0) {
                                // An empty page ends paging. If earlier pages were loaded,
                                // showEmptyState keeps them visible because songs is not empty.
                                errorMessage = getString(R.string.err_no_songs_found);
                                noMoreResults = true;
                                showEmptyState();
                            } else {
                                //add the new results to songs
                                page++;
                                songs.addAll(returned_songs);
                                showSongs();
                            }
                        } else {
                            // A server error leaves noMoreResults false, so scrolling or retry can
                            // request the same page again.
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        //hide progressbar
                        progressBar.setVisibility(View.GONE);
                        loading=false;
                    }
                }

                @Override
                public void onStart() {
                    //check if there are previous songs
                    if (songs.size()==0){
                        //show progressbar
                        songs.clear();
                        // Reached only when nothing is shown yet. Appended pages keep the existing
                        // rows visible during the fetch.
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            // For example, with searchText "love%20song" and page 2 this requests searchUrl +
            // "love%20song&page=2".
            fetchTask.execute(ApiUrls.searchUrl+ApiUrls.searchText+"&page="+page);

        }else {
            //show no internet err
            errorMessage=getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showSongs() {
        // Only the first page of a query builds an adapter; appended pages go through the existing
        // one.
        if (!appendMode){
            //create the adapter
            adapter=new SongAdapter(getActivity(), songs, new OnSongActionListener() {
                @Override
                public void onClick(int position) {
                    //add songs in local memory then play
                    ApiUrls.isOnline =true;
                    ApiUrls.playList.clear();
                    ApiUrls.playList.addAll(songs);
                    ApiUrls.playPosition = position;
                    Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                    serviceIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(serviceIntent);
                }
                @Override
                public void onListChanged() {}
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
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            //show empty state if there are no songs
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several error layouts in the
            // container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // errorMessage is compared against the same localized strings it was set from, and
            // each one selects its own layout.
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
            // Retry repeats the request with the current page and append mode.
            View retry = nodata.findViewById(R.id.btn_empty_try);
            retry.setOnClickListener(new View.OnClickListener() {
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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album){
        if (adapter != null)
            adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
