/*
 * Hosts the app's navigation drawer and swaps screens inside one fragment container, opening
 * settings and the offline music library as separate activities instead. Each drawer selection
 * goes through a shared counter that shows an interstitial ad on every third selection when one is
 * loaded, then navigates either at once or from the ad's dismiss callback. Fragment screens go
 * through showFragment, which clears the back stack, replaces the container only for the dashboard
 * and otherwise hides the first listed fragment and adds the new one on the back stack, setting
 * the action bar title from the tag. onBackPressed reads those tags back to restore the title.
 * onCreate loads the first ad, loads songs or shows the offline view depending on connectivity,
 * and opens the dashboard; onDestroy clears a static open flag and may send a stop action to the
 * player service.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AlbumsFragment;
import app.fragments.CategorySongsFragment;
import app.fragments.DashboardFragment;
import app.fragments.FavoritesFragment;
import app.fragments.PlaylistFragment;
import app.fragments.SongByCatFragment;
import app.music.tasks.SongLoadTask;
import app.music.listeners.ConnectionListener;
import app.music.listeners.SongLoadListener;
import app.music.utils.ApiUrls;
import app.music.utils.ListHelper;
import app.music.utils.NetworkMonitor;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

/**
 * Implements the drawer's item-selection callback. java.util.EventListener is a marker interface
 * with no methods, so it adds nothing to implement.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {


    /**
     * Handles window setup, the network availability check and network change handling for this
     * activity. It is created in onCreate, so it is null before then, and the connectivity
     * listener calls into it.
     */
    ListHelper systemBars;
    FragmentManager fragmentManager;
    /**
     * Set by showFragment to the last tag shown. onBackPressed declares its own local variable
     * with the same name and does not update this field.
     */
    String currentTitle = "";
    /**
     * Counts drawer selections toward adInterval, starting at 1. With adInterval 3, the first
     * selection moves it to 2 and the second to 3. The third finds it equal to 3 and takes the ad
     * branch, which sets it back to 1, either at once or from the dismiss callback.
     */
    int adCounter = 1;
    int adInterval = 3;
    /**
     * Null until a load succeeds. It is set back to null when a load fails and in the callback's
     * onAdShowedFullScreenContent(). Any selection that reaches the interval while this is null navigates straight away.
     */
    InterstitialAd interstitialAd;
    /**
     * Built once and used only by the first load in onCreate; each reload inside a dismiss
     * callback builds its own local request.
     */
    AdRequest adRequest = new AdRequest.Builder().build();
    /**
     * Created in onCreate with a listener that forwards each onChanged call to
     * systemBars.handleNetworkChange. It is registered either right away when onCreate finds no
     * network, or later from loadSongs' onEnd.
     */
    NetworkMonitor networkMonitor;

    /**
     * Asks the user to confirm leaving the app. onBackPressed calls it only when the drawer is
     * closed, no dialog is showing, the panel is not expanded and the fragment back stack is
     * empty.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The themed builder is used on API 21 and higher; older versions get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setIcon(R.drawable.logo);
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity finishes this activity and the activities below it in the current
                // task that share its affinity.
                MainActivity.this.finishAffinity();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Does nothing itself; pressing the button closes the dialog, and the app
                    // stays open.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNeutralButton(getString(R.string.rateapp),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String url = getPackageName();
                        // Tries the market: scheme first, which needs an installed store app to
                        // handle it. If no activity handles it, ActivityNotFoundException sends
                        // the same package name to the store's web page instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url)));
                        }
                    }
                });
        builder.show();
    }

    /**
     * Opens the dashboard through showFragment with the dashboard title, which sends it down the
     * replace branch, then marks the home drawer item checked. Called at the end of onCreate.
     */
    private void showDashboard() {
        DashboardFragment f = new DashboardFragment();
        showFragment(f, getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to the views
        // this activity inflates.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * The tag is used both as the fragment tag and as the title passed to getSupportActionBar().setTitle. The loop calls
     * popBackStack() once for each count getBackStackEntryCount() reports before the new transaction is built.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        currentTitle = tag;
        // popBackStack is asynchronous and only queues each pop, so the count read in the
        // condition stays the same through the loop. The queued pops run before the transaction
        // committed below.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only a tag exactly equal to getString(R.string.dashboard) takes the second branch. Every
        // other tag goes through hide, add and addToBackStack, with the tag also passed to addToBackStack.
        if (!tag.equals(getString(R.string.dashboard))) {
            // The first fragment getFragments() lists is hidden rather than removed, so its view
            // and state stay in memory while the new fragment is added over it. get(0) throws on
            // an empty list, so a fragment must already be attached; showDashboard in onCreate
            // adds the first one.
            fragmentTransaction.hide(fragmentManager.getFragments().get(0));
            fragmentTransaction.add(R.id.fragment, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            // The dashboard replaces whatever is in the container and is not put on the back
            // stack. After returning to it the back stack count is 0, and the next back press ends
            // in the exit dialog.
            fragmentTransaction.replace(R.id.fragment, fragment, tag);
        }

        fragmentTransaction.commit();
        // The title is set immediately, while the committed transaction is applied later by the
        // fragment manager.
        getSupportActionBar().setTitle(tag);
        // Only an expanded panel is collapsed; any other panel state is left unchanged.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    }

    @Override
    public Boolean checkStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE decides the result; READ_PHONE_STATE is requested alongside
        // it but never checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime requests exist from API 23. Below that no request is made, and the method
            // still returns false when the permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is the code onRequestPermissionsResult matches. The answer
                // arrives there asynchronously, after this method has already returned false.
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_PHONE_STATE
                        },
                        1);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every case follows the same pattern. When adCounter equals adInterval and an ad is loaded,
     * the ad is shown and navigation waits for callback onAdDismissedFullScreenContent(), which resets the counter, starts
     * loading the next ad and then navigates. At the interval with no ad, the counter resets and
     * navigation happens at once. Below the interval, the counter goes up by one and navigation
     * happens at once.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Item ids not listed here change neither the counter nor the screen, but the drawer still
        // closes and the method returns true.
        switch (item.getItemId()) {
            case R.id.nav_home:
                // If showing fails, the failure handler ends it as onAdDismissedFullScreenContent()
                // does: the counter resets, the next ad loads and the screen opens.
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The reset happens only when onAdDismissedFullScreenContent() runs. The ad replaced by the
                                // load below is whichever one is in the field when its callback
                                // fires.
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                // The destination opens only after onAdDismissedFullScreenContent(), which a
                                // failed show also runs, so it never opens on the path that reaches
                                // onAdShowedFullScreenContent() alone.
                                DashboardFragment f = new DashboardFragment();
                                showFragment(f, getString(R.string.dashboard), fragmentManager);

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);

                    }
                } else {
                    // The counter only increases here. Every path that reaches adInterval resets
                    // it.
                    adCounter = adCounter + 1;
                    showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                }

                break;

            // Settings opens as a separate activity, so the fragment back stack and the action bar
            // title stay as they were.
            case R.id.nav_settings:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                // Each dismissal starts one new load. The loaded ad goes into the
                                // shared field, so whichever case next reaches the interval can
                                // show it, not only settings.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                    }
                } else {
                    adCounter = adCounter + 1;
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
                break;

            // Same counter and ad handling as the home case. Albums go through showFragment's
            // hide-and-add branch, so a back press pops that transaction and shows the hidden
            // fragment again.
            case R.id.nav_albums:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                AlbumsFragment albumsFragment = new AlbumsFragment();
                                showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        AlbumsFragment albumsFragment = new AlbumsFragment();
                        showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                    }
                } else {
                    adCounter = adCounter + 1;
                    AlbumsFragment albumsFragment = new AlbumsFragment();
                    showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                }
                break;
            // All songs are shown in a CategorySongsFragment under the all_songs title; the
            // counter and ad handling match the other cases.
            case R.id.nav_allsongs:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                CategorySongsFragment allSongsFragment = new CategorySongsFragment();
                                showFragment(allSongsFragment, getString(R.string.all_songs), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        CategorySongsFragment allSongsFragment = new CategorySongsFragment();
                        showFragment(allSongsFragment, getString(R.string.all_songs), fragmentManager);
                    }
                } else {
                    adCounter = adCounter + 1;
                    CategorySongsFragment allSongsFragment = new CategorySongsFragment();
                    showFragment(allSongsFragment, getString(R.string.all_songs), fragmentManager);
                }
                break;

            // The playlist tag from getString(R.string.myplaylist) becomes the fragment tag, the
            // back stack entry name and the action bar title.
            case R.id.nav_myplaylist:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                PlaylistFragment playlistFragment = new PlaylistFragment();
                                showFragment(playlistFragment, getString(R.string.myplaylist), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        PlaylistFragment playlistFragment = new PlaylistFragment();
                        showFragment(playlistFragment, getString(R.string.myplaylist), fragmentManager);
                    }
                } else {
                    adCounter = adCounter + 1;
                    PlaylistFragment playlistFragment = new PlaylistFragment();
                    showFragment(playlistFragment, getString(R.string.myplaylist), fragmentManager);
                }

                break;

            // Favourites use the same counter and ad pattern as the other fragment cases, under
            // the favourite title.
            case R.id.nav_favourite:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                FavoritesFragment favoritesFragment = new FavoritesFragment();
                                showFragment(favoritesFragment, getString(R.string.favourite), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        FavoritesFragment favoritesFragment = new FavoritesFragment();
                        showFragment(favoritesFragment, getString(R.string.favourite), fragmentManager);
                    }
                } else {
                    adCounter = adCounter + 1;
                    FavoritesFragment favoritesFragment = new FavoritesFragment();
                    showFragment(favoritesFragment, getString(R.string.favourite), fragmentManager);
                }


                break;
            // The counter changes on every branch here even when the permission check fails and no
            // screen opens, so a selection that only triggers the permission request still counts
            // toward the next ad.
            case R.id.nav_downloads:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                // Storage permission is checked only after the ad's onAdDismissedFullScreenContent() callback.
                                // If it is missing, the request is made and the downloads screen
                                // opens from onRequestPermissionsResult.
                                if (checkStoragePermission()) {
                                    SongByCatFragment songByCatFragment = new SongByCatFragment();
                                    showFragment(songByCatFragment, getString(R.string.downloads), fragmentManager);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        if (checkStoragePermission()) {
                            SongByCatFragment songByCatFragment = new SongByCatFragment();
                            showFragment(songByCatFragment, getString(R.string.downloads), fragmentManager);
                        }
                    }
                } else {
                    adCounter = adCounter + 1;
                    if (checkStoragePermission()) {
                        SongByCatFragment songByCatFragment = new SongByCatFragment();
                        showFragment(songByCatFragment, getString(R.string.downloads), fragmentManager);
                    }
                }
                break;


            // OfflineMusicActivity opens as its own activity rather than as a fragment, with the
            // same counter and ad handling as settings.
            case R.id.nav_music_library:
                if (adCounter == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adCounter = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        interstitialAd = ad;

                                    }
                                });

                                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    } else {
                        adCounter = 1;
                        Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                        startActivity(intent);
                    }
                } else {
                    adCounter = adCounter + 1;
                    Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                    startActivity(intent);

                }
                break;
        }
        // Runs after every case, so the drawer is closed right away even when navigation waits for
        // an ad callback.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true lets the navigation view show the selected item as checked.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The back stack count is used as an index into getFragments(). With one entry
                // after showFragment's hide-and-add, that is index 1, the second listed fragment.
                Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
                String fragmentTag = fragment.getTag();
                // This local shadows the currentTitle field, so the field keeps its old value.
                String currentTitle = fragmentTag;
                // Both the dashboard and home strings map to the home title and check the home
                // drawer item; any other tag becomes the title as it is.
                if (fragmentTag.equals(getString(R.string.dashboard)) || fragmentTag.equals(getString(R.string.home))) {
                    currentTitle = getString(R.string.home);
                    navigationView.setCheckedItem(R.id.nav_home);
                }

                getSupportActionBar().setTitle(currentTitle);
                // The title is set first, and then super.onBackPressed pops the back stack entry.
                super.onBackPressed();
            } else {
                // With no back stack entries, back asks for confirmation instead of closing the
                // activity directly.
                showExitDialog();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates content_main into the content_frame container, which is looked up after
        // super.onCreate has run.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);


        // Static flag set to true here and back to false in onDestroy.
        ApiUrls.isAppOpen = true;

        // systemBars must exist before the network check below and before any connectivity
        // callback, since both call it.
        systemBars = new ListHelper(this);
        systemBars.setupWindow(getWindow());

        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        networkMonitor = new NetworkMonitor(this, new ConnectionListener() {
            @Override
            public void onChanged() {
                systemBars.handleNetworkChange();
            }
        });


        // Starts loading the first interstitial. Until onAdLoaded runs the field stays null, so a
        // selection that reaches the interval before then navigates without an ad.
        InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });

        // With a network, songs load and the monitor is registered once loading ends. Without one,
        // the monitor is registered at once and the offline view is shown.
        if (systemBars.isNetworkAvailable()) {
            loadSongs();
        } else {
            networkMonitor.register();
            contentHolder.showOffline();
        }
        // The dashboard opens in both branches, whether or not the song load has finished.
        showDashboard();
    }


    @Override
    protected void onDestroy() {
        ApiUrls.isAppOpen = false;


        // PlayerService.player is read through the class, and it is null when no player exists,
        // hence the null check below.
        SimpleExoPlayer mediaPlayer = PlayerService.player;

        // ACTION_STOP is sent to PlayerService only when PlayerService.player exists and its getPlayWhenReady()
        // returns false. The action string must match the one PlayerService handles.
        if (mediaPlayer != null && !mediaPlayer.getPlayWhenReady()) {
            // The service gets the action through startService. When the player's
            // getPlayWhenReady() is true, nothing is sent from here.
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults counts as denied. Only the first result is checked, which is
            // WRITE_EXTERNAL_STORAGE given the order of the request.
            boolean permissionAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!permissionAccepted) {
                // A denial only shows a short toast; no screen opens, and the drawer selection has
                // already changed the counter.
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.err_cannot_use_features),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A grant opens the downloads screen directly without touching adCounter, which
                // was already updated when the item was selected.
                SongByCatFragment songByCatFragment = new SongByCatFragment();
                showFragment(songByCatFragment, getString(R.string.downloads), fragmentManager);
            }
        }
    }


    /**
     * Starts SongLoadTask with ApiUrls.songsUrl. onStart does nothing, and the result string
     * passed to onEnd is not used.
     */
    public void loadSongs() {
        new SongLoadTask(new SongLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result) {
                // The monitor is registered and the content refreshed whatever result came back,
                // so connectivity changes after the first load reach systemBars.
                networkMonitor.register();
                contentHolder.refresh();
            }
        }).execute(ApiUrls.songsUrl);
    }


}
