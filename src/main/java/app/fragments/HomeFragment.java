/*
 * Loads the home feed from ApiUrls.URL_HOME and lists its banners, with a search box that opens
 * search results. onCreateView sets up the banner list over the banners field, adds an
 * internet-error layout whose retry button reruns loadHomeData, and starts the first load.
 * loadHomeData either runs a LoadHome task or, with no network, shows the error layout at once.
 * The task's callbacks switch between the progress bar, the home content and the error layout. A
 * banner tap passes from RecyclerTouchListener through ListHelper.handleClick to the
 * ItemClickListener, which opens SongByCatActivity with that banner's id, name and songs.
 * Submitting a search hides this fragment and stacks SearchResultsFragment over it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.BaseActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.PlayerService;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.music.adapters.BannerAdapter;
import app.music.interfaces.HomeDataListener;
import app.music.interfaces.ItemClickListener;
import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Banner;
import app.music.items.Song;
import app.music.tasks.LoadHome;
import app.music.utils.ApiUrls;
import app.music.utils.ListHelper;
import app.music.utils.RecentSongsStore;
import app.music.utils.RecyclerTouchListener;

public class HomeFragment extends Fragment {
    RecyclerView bannerRecyclerView;
    LinearLayout homeLayout;
    CircularProgressBar progressBar;
    BannerAdapter bannerAdapter;
    FrameLayout emptyLayout;
    ArrayList<Song> songs;
    ArrayList<Banner> banners;
    ListHelper songPresenter;
    RecentSongsStore favoritesManager;

    /**
     * Text for the error layout, set on each outcome of loadHomeData.
     */
    String emptyMessage;
    SearchView searchView;

    /**
     * Here only submitting acts; text changes return false, so the search view handles them
     * itself.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are stored as %20 for the search screen
            ApiUrls.searchText = query.replace(" ", "%20");

            SearchResultsFragment fragment = new SearchResultsFragment();
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The hide looks this fragment up by the R.string.home tag, so it must have been added
            // under that tag.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            // The results fragment is added into R.id.fragment over the hidden home screen; with
            // the back stack entry, Back removes it and shows home again.
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            // Returning true consumes the submit, so the search view does not run its own submit
            // action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Needed for onCreateOptionsMenu to be called, which is what attaches queryListener.
        setHasOptionsMenu(true);

        songPresenter = new ListHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The type string picks the branch by comparing it with resource strings, so
                // callers must pass exactly R.string.songs or R.string.banner; any other type does
                // nothing.
                if (type.equals(getString(R.string.songs))) {
                    ApiUrls.isOnline = true;
                    ApiUrls.playList.clear();
                    ApiUrls.playPosition = position;

                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    // position indexes banners, the same list the BannerAdapter was built with, so
                    // the tapped row's id, name and songs go to the activity as extras.
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });

        favoritesManager = new RecentSongsStore(getActivity());

        songs = new ArrayList<>();
        banners = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);

        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The error view is inflated once and kept inside emptyLayout; later outcomes only change
        // its message text and the layout's visibility.
        View errorView = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(errorView);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole load, including the network check and the progress phase.
                loadHomeData();
            }
        });

        bannerRecyclerView = (RecyclerView) view.findViewById(R.id.rv_home_banner);
        RecyclerView.LayoutManager bannerlayoutManager = new LinearLayoutManager(getActivity());
        bannerRecyclerView.setLayoutManager(bannerlayoutManager);
        bannerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bannerRecyclerView.setHasFixedSize(true);
        bannerRecyclerView.setNestedScrollingEnabled(false);

        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerRecyclerView.setAdapter(bannerAdapter);

        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);

        // The first load starts only after progressBar, emptyLayout and homeLayout are bound,
        // because its callbacks and the offline branch use all three.
        loadHomeData();

        // RecyclerTouchListener maps a touch to a row position, which handleClick forwards with
        // the banner type to the ItemClickListener above.
        bannerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                songPresenter.handleClick(position, getString(R.string.banner));
            }
        }));

        return view;
    }

    private void loadHomeData() {
        // The network check decides between starting a request and showing the offline message
        // straight away.
        if (songPresenter.isNetworkAvailable()) {
            LoadHome appController = new LoadHome(new HomeDataListener() {
                @Override
                public void onLoadStart() {
                    // While loading, both the content and the error layout are hidden, so only the
                    // spinner is visible.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadComplete(String respone, ArrayList<Banner> banner, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs) {
                    // The result can arrive after the fragment has left its activity; then
                    // getActivity is null and all view and resource work is skipped.
                    if (getActivity() != null) {
                        // Only a response of exactly "1" counts as success; any other value shows
                        // the server-error message with the retry button.
                        if (respone.equals("1")) {
                            // Banners are appended into the list the BannerAdapter already holds,
                            // not into a new list.
                            banners.addAll(banner);

                            // Prepare the player with the first song when nothing is queued yet
                            if (ApiUrls.playList.size() == 0 && songs.size() > 0) {
                                ApiUrls.playList.addAll(songs);
                                ((BaseActivity) getActivity()).showSongInfo(ApiUrls.playList.get(0), "home");
                            }

                            homeLayout.setVisibility(View.VISIBLE);
                            emptyMessage = getString(R.string.err_no_artist_found);
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            // the error layout shows this message with its retry button
                            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        // The spinner is hidden after either outcome, once the content or the
                        // error layout has been chosen.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // The task runs with URL_HOME as its only parameter; onLoadStart and onLoadComplete
            // above are its callbacks.
            appController.execute(ApiUrls.URL_HOME);
        } else {
            // With no network no task is started; the message goes into the same error layout,
            // whose retry button calls this method again.
            emptyMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);

            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
