/*
 * Checks MainActivity's navigation drawer, its order of back-press handling, its reaction to
 * connectivity changes, and the settings screen. setUp runs TestSupport.setUp, and each test calls
 * start itself, so it can set permissions or the online state first. select presses drawer entries
 * through the menu and returns any activity they launched. assertShows checks the tag, visibility
 * and action-bar title of the shown fragment. settle advances the main looper while pushing the
 * drawer's and panel's scrolling, so their slides finish. The tests read MainActivity fields such
 * as adCounter, dialog and slidingPanel directly.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.fragments.AlbumsFragment;
import app.fragments.CategorySongsFragment;
import app.fragments.FavoritesFragment;
import app.fragments.PlaylistFragment;
import app.fragments.SongByCatFragment;

/** The drawer with its ad cadence, back and exit, network changes, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerBackNetworkTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** Selects a drawer entry the way NavigationView does and returns the activity it started. */
    Intent select(int id) {
        // performIdentifierAction runs the menu's item-selection path; the returned intent is null
        // when an entry only swaps fragments.
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the drawer's and the panel's slides to their end, as frames drawn over time would. */
    void settle() {
        // 40 steps of 25 ms advance one second of simulated time, and the computeScroll calls move
        // both slides a step each time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.drawerLayout.computeScroll();
            activity.slidingPanel.computeScroll();
        }
    }

    void assertShows(Class<? extends Fragment> type, int title) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title));
        assertTrue(type.isInstance(shown) && shown.isVisible());
        // The view with id space must be hidden whenever a drawer screen is shown.
        assertFalse(activity.findViewById(R.id.space).isShown());
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void everyDrawerEntryOpensItsScreenAndEveryThirdSelectionResetsTheAdCounter() {
        // The write permission is granted before start, so the activity is created with it already
        // held.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();

        // The counter goes to 2 after albums, 3 after all songs and back to 1 on myplaylist.
        // Favourite and downloads bring it to 3 again, and home resets it to 1, so a selection
        // made when it reads 3 sets it to 1.
        assertNull(select(R.id.nav_albums));
        assertShows(AlbumsFragment.class, R.string.albums);
        assertEquals(2, activity.adCounter);
        assertNull(select(R.id.nav_allsongs));
        assertShows(CategorySongsFragment.class, R.string.all_songs);
        assertEquals(3, activity.adCounter);
        assertNull(select(R.id.nav_myplaylist));
        assertShows(PlaylistFragment.class, R.string.myplaylist);
        assertEquals(1, activity.adCounter);
        select(R.id.nav_favourite);
        assertShows(FavoritesFragment.class, R.string.favourite);
        select(R.id.nav_downloads);
        assertShows(SongByCatFragment.class, R.string.downloads);
        assertEquals(3, activity.adCounter);
        select(R.id.nav_home);
        assertEquals(1, activity.adCounter);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.rv_home_banner).isShown());
        assertEquals(R.id.nav_home, activity.navigationView.getCheckedItem().getItemId());

        // The library and settings entries launch activities rather than fragments but still
        // advance the counter, ending at 3, and the drawer closes.
        assertEquals(OfflineMusicActivity.class.getName(),
                select(R.id.nav_music_library).getComponent().getClassName());
        Intent settings = select(R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(3, activity.adCounter);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The settings intent is started twice, to check that both the up button and back finish
        // the screen.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertEquals("Settings", screen.getSupportActionBar().getTitle().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_setting_about)).getText().toString()
                .startsWith(screen.getString(R.string.app_name)));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesDrawerDialogPanelThenPopsThenAsksToExit() {
        start();
        select(R.id.nav_albums);

        // The drawer, a dialog and the expanded panel are all open at once, so each back press
        // must close one of them, in the order drawer, dialog, panel.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.dialog = new Dialog(activity);
        activity.dialog.show();
        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle();

        activity.onBackPressed();
        settle();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.dialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.dialog.isShowing());
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        activity.onBackPressed();
        settle();
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        assertShows(AlbumsFragment.class, R.string.albums);

        // With nothing else open, back removes the albums fragment and returns to Home with its
        // drawer entry checked.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertEquals(R.id.nav_home, activity.navigationView.getCheckedItem().getItemId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.albums)));
        assertTrue(activity.findViewById(R.id.rv_home_banner).isShown());

        // The latest dialog is kept so the exit prompt can be told apart from it. Back on Home
        // opens a new AlertDialog, and the activity finishes only after its positive button is
        // clicked.
        Dialog shown = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        TestSupport.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit != shown && exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartShowsOfflineAndAConnectionLoadsTheSongs() {
        // Offline at start, the panel title shows the not-connected message. After going online, a
        // CONNECTIVITY_ACTION broadcast makes the activity load, and the panel then shows a song
        // title.
        TestSupport.setOnline(false);
        start();
        TextView panelTitle = activity.findViewById(R.id.tv_panel_title);
        assertEquals(activity.getString(R.string.err_internet_not_conn), panelTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());

        TestSupport.setOnline(true);
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertEquals("Morning Window", panelTitle.getText().toString());
    }
}
