/*
 * Hosts four library tabs in a ViewPager: songs, albums, artists and offline playlists, built by
 * index in getItem and titled from TITLES in the same order. The adapter uses the
 * user-visible-hint behaviour. setPrimaryItem and finishUpdate together make sure that a page
 * which became primary before its view existed still gets its visible hint once the view is
 * created.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.AlbumsFragment2;
import app.fragments.ArtistFragment;
import app.fragments.PlaylistFragment2;
import app.fragments.SongFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * The music library: tabs of the device's songs, albums, artists and offline playlists.
 */
public class OfflineMusicActivity extends BaseActivity {
    /**
     * Index i titles the page that getItem builds for position i, and the array's length sets the
     * page count.
     */
    static final int[] TITLES = {R.string.songs, R.string.albums, R.string.artist, R.string.playlist};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_offline_music);
        getSupportActionBar().setTitle(R.string.music_library);

        ViewPager viewPager = findViewById(R.id.vp_offline_music);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            // primary is the page last named primary; waitingForView is that same page while its
            // hint is still owed.
            Fragment primary, waitingForView;

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return SongFragment.newInstance(0);
                    case 1:
                        return AlbumsFragment2.newInstance(1);
                    case 2:
                        return ArtistFragment.newInstance(2);
                    default:
                        // Position 3, and any position beyond it, gives the playlists page.
                        return PlaylistFragment2.newInstance(3);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }

            /**
             * The pager names a new page primary before finishUpdate creates its view, and the
             * pages load only on a visible hint that finds their view; such a page is hinted
             * again once its view exists.
             */
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (object != primary) {
                    primary = (Fragment) object;
                    waitingForView = primary.getView() == null ? primary : null;
                }
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                // Checks after super so that the pending fragment transaction is committed first;
                // if the view still does not exist, the page keeps waiting for a later update.
                super.finishUpdate(container);
                if (waitingForView != null && waitingForView.getView() != null) {
                    // Cleared after delivery, so the hint is sent once per change of primary page.
                    waitingForView.setUserVisibleHint(true);
                    waitingForView = null;
                }
            }
        });
        ((TabLayout) findViewById(R.id.tabs_offline_music)).setupWithViewPager(viewPager);
    }
}
