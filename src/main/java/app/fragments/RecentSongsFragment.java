/*
 * Lists the recently played songs kept by RecentSongsStore and plays the whole list starting from
 * a tapped row. onCreateView reads the store on a background AsyncTask. When that finishes, it
 * builds the adapter on the main thread and chooses between the list and the empty layout. Search
 * text filters the loaded list through the adapter's filter instead of querying a server.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import app.music.adapters.SongAdapter;
import app.music.interfaces.ItemClickListener;
import app.music.interfaces.OnSongActionListener;
import app.music.items.Album;
import app.music.items.Song;
import app.music.utils.ApiUrls;
import app.music.utils.EventBusHelper;
import app.music.utils.ListHelper;
import app.music.utils.RecentSongsStore;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    SongAdapter adapter;
    RecyclerView recentList;
    ListHelper songController;
    RecentSongsStore recentStore;
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    SearchView searchView;
    /**
     * Filtering is skipped until the adapter exists, which is only after the background load, and
     * while the search field is collapsed. Each change of text reruns the filter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter!=null && !searchView.isIconified()){
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        // Submitting adds nothing, since the list already follows the typed text.
        @Override
        public boolean onQueryTextSubmit(String s) {return false;}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);

        //initilize stores and song controller
        recentStore=new RecentSongsStore(getActivity());
        // Taps copy the full songs list into ApiUrls.playList and start PlayerService at that
        // position, so playback follows the list order.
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


        //initilize views and widgets of page
        songs = new ArrayList<>();
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recentList = (RecyclerView) view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        //load songs
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... strings) {
                // Runs off the main thread and fills songs before any adapter is attached to that
                // list.
                songs.addAll(recentStore.getRecentSongs(true));
                return null;
            }
            @Override
            protected void onPostExecute( String s) {
                // onPostExecute runs on the main thread. If the fragment has been detached by
                // then, no adapter is built and the views stay as inflated.
                if (getActivity() != null){
                    adapter=new SongAdapter(getActivity(), songs, new OnSongActionListener() {
                        @Override
                        public void onClick(int position) {
                            songController.handleClick(position,"");
                        }
                        @Override
                        public void onListChanged() {}
                    },"online");
                    recentList.setAdapter(adapter);
                    // Visibility is decided only after loading, so an empty store shows the
                    // no-data layout.
                    updateEmptyState();
                }
                super.onPostExecute(s);
            }
        }.execute();
        return view;
    }



    /**
     * Show empty state when theres no songs found
     */
    public void updateEmptyState() {
        //show songs if there are songs
        if (songs.size()>0){
            recentList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            //show empty state if there are no songs
            recentList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            // Reached only from onPostExecute after the attached check, so requireContext has a
            // context to return.
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View nodata = inflater.inflate(R.layout.layout_err_nodata, null);
            //hide retry button
            nodata.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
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
        super.onCreateOptionsMenu(menu, inflater);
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

    /**
     * Sticky delivery also hands over an Album posted before registration. Removing it stops a
     * repeat delivery on the next onStart, and every row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album){
        if (adapter != null)
            adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }

}
