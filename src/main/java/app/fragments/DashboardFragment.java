/*
 * Builds four bottom-navigation tabs and shows the home screen first. It maps each tab index to a
 * new screen fragment, which showFragment places with a title tag. The centre button opens
 * OfflineMusicActivity instead of swapping screens. showFragment works on the parent fragment
 * manager and copies the tag into the action bar title of the hosting MainActivity.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.MainActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.OfflineMusicActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.music.utils.ListHelper;

/**
 * Hosts the bottom navigation and swaps screen fragments inside fragment_dash.
 */
public class DashboardFragment extends Fragment {
    SpaceNavigationView bottomNav;
    /**
     * The manager that holds this fragment, not its child manager.
     */
    FragmentManager fragmentManager;
    ListHelper listHelper;

    public DashboardFragment() {
    }

    /**
     * The tag decides how the fragment is placed. Only the search tag goes onto the back stack;
     * every other tag goes through ft.replace. The tag is then passed to the activity through getSupportActionBar().setTitle.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (tag.equals(getString(R.string.search))) {
            // search is put over the current screen and kept on the back stack
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            // Any other screen replaces what is in the container, so each tab tap shows a new
            // instance.
            ft.replace(R.id.fragment_dash, fragment, tag);
        }
        // commit schedules the transaction rather than running it at once, while the title is set
        // right away. The host activity must be a MainActivity, or the cast throws.
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        listHelper = new ListHelper(getActivity());
        // Screens shown through showFragment are placed with this manager.
        fragmentManager = getParentFragmentManager();
        bottomNav = view.findViewById(R.id.space);
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        // The order of these items sets itemIndex in onItemClick(): 0 home, 1 recent, 2 categories, 3
        // latest.
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        // Home is shown each time this view is created.
        showFragment(new HomeFragment(), getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Tab 1 is labelled recent, but its screen is titled with the recently_played
                // string.
                switch (itemIndex) {
                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, getString(R.string.home));
                        break;
                    case 1:
                        RecentSongsFragment latestFragment = new RecentSongsFragment();
                        showFragment(latestFragment, getString(R.string.recently_played));
                        break;
                    case 2:
                        CategoriesFragment byCatFragment = new CategoriesFragment();
                        showFragment(byCatFragment, getString(R.string.categories));
                        break;
                    case 3:
                        LatestFragment lateratestFragmentFragment = new LatestFragment();
                        showFragment(lateratestFragmentFragment, getString(R.string.latest));
                        break;
                }
            }

            // Tapping the tab that is already selected does nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        return view;
    }
}
