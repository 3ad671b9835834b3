/*
 * Drives the offline library screens under Robolectric against three device songs and checks what
 * each tab, song list, playlist screen and the downloads page show, and what tapping them starts.
 * setUp fills the device media before each test. library builds the library screen, tab switches
 * pages and reads a list, and start builds whichever screen the last tap launched, so a test
 * chains tap, start and read in that order. The RecentSongsStore field writes playlists that the
 * screens then read. ApiUrls holds the queue, the play position and the album and artist lists the
 * app fills.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.music.utils.ApiUrls;
import app.music.utils.RecentSongsStore;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    /**
     * The application context and a store over it; JUnit builds a fresh test instance per test, so
     * both are made again for each one.
     */
    Application app = ApplicationProvider.getApplicationContext();
    RecentSongsStore store = new RecentSongsStore(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        DeviceMedia.install();
        // The public Music folder's path. Songs under it, including those in its live subfolder,
        // are the ones the downloads page lists, while Bravo sits outside it under
        // /sdcard/Podcasts.
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
        // Alpha and Bravo share the artist Ann and Charlie has Ben, while each song has its own
        // album, which gives three album rows and two artist rows in the tabs.
        DeviceMedia.addSong(1, "Alpha.mp3", "Ann", 10, "First", 100, music + "/Alpha.mp3", 185000);
        DeviceMedia.addSong(2, "Bravo.mp3", "Ann", 10, "Second", 200, "/sdcard/Podcasts/Bravo.mp3", 60000);
        DeviceMedia.addSong(3, "Charlie.mp3", "Ben", 20, "Third", 300, music + "/live/Charlie.mp3", 1000);
    }

    /**
     * Builds the library screen through its full start-up and lets pending work run before any
     * list is read.
     */
    static OfflineMusicActivity library() {
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Selects a tab, lets the pager's slide end, and returns the texts of the list its page shows. */
    static List<String> tab(Activity activity, int tab, int listId, int textId) {
        ((TabLayout) activity.findViewById(R.id.tabs_offline_music)).getTabAt(tab).select();
        // Forty steps of 25 ms give the pager one second of main-looper time. computeScroll after
        // each step advances its slide, so the chosen page has settled before its list is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            ((ViewPager) activity.findViewById(R.id.vp_offline_music)).computeScroll();
        }
        TestSupport.idle();
        return TestSupport.texts(activity.findViewById(listId), textId);
    }

    /**
     * Takes the intent the last tap sent and checks that it targets the expected screen. It then
     * builds that screen from the same intent, so the intent's extras reach it.
     */
    static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Presses the positive button of the most recent AlertDialog, which is the confirm step for
     * both queueing and deleting.
     */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void tabsListTheDeviceSongsAlbumsArtistsAndPlaylists() {
        // This playlist is made with true, so it must not show in the Playlists tab, which lists
        // only playlists made with false, as the empty list below checks.
        store.createPlaylist("Server mix", true);
        OfflineMusicActivity activity = library();
        assertEquals(Arrays.asList("Alpha.mp3", "Bravo.mp3", "Charlie.mp3"),
                tab(activity, 0, R.id.rv_song_by_cat, R.id.tv_song_title));
        assertEquals(Arrays.asList("Ann", "Ben"), tab(activity, 2, R.id.rv_cat, R.id.tv_artist_name));
        assertEquals(Arrays.asList("First", "Second", "Third"), tab(activity, 1, R.id.rv_albums, R.id.tv_album_name));
        assertEquals(Collections.emptyList(), tab(activity, 3, R.id.rv_myplaylist, R.id.tv_playlist_name));

        // a playlist made elsewhere shows once the page is shown again
        RecyclerView playlists = activity.findViewById(R.id.rv_myplaylist);
        // Written straight to the store while the Playlists page is already showing, so it can
        // only appear after the page is left for tab 2 and shown again.
        store.createPlaylist("Trip", false);
        tab(activity, 2, R.id.rv_cat, R.id.tv_artist_name);
        assertEquals(Collections.singletonList("Trip"), tab(activity, 3, R.id.rv_myplaylist, R.id.tv_playlist_name));
        assertEquals(View.VISIBLE, playlists.getVisibility());

        // The add button's dialog creates a playlist of the kind this tab lists, so Road joins
        // Trip in creation order and a toast confirms it.
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Road");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Trip", "Road"), TestSupport.texts(playlists, R.id.tv_playlist_name));
        assertEquals(app.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());

        // pages whose views the pager dropped show their lists again
        assertEquals(Arrays.asList("First", "Second", "Third"), tab(activity, 1, R.id.rv_albums, R.id.tv_album_name));
        // Moving to the Songs tab takes the pager two pages away from Artists before Artists is
        // read again.
        tab(activity, 0, R.id.rv_song_by_cat, R.id.tv_song_title);
        assertEquals(Arrays.asList("Ann", "Ben"), tab(activity, 2, R.id.rv_cat, R.id.tv_artist_name));
    }

    @Test
    public void loadsThatEndAfterTheirScreenClosedStillFillTheLibrary() {
        // Holds the background tasks started from here on, so the album, artist and downloads
        // loads only run when the loop below runs them by hand.
        List<Runnable> loads = TestSupport.holdTasks();
        ActivityController<OfflineMusicActivity> library = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        tab(library.get(), 1, R.id.rv_albums, R.id.tv_album_name);
        tab(library.get(), 2, R.id.rv_cat, R.id.tv_artist_name);
        // The downloads page only opens with storage permission, so the permission is granted
        // before the menu action starts its load.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        TestSupport.idle();
        // Both screens are destroyed before any held load runs, so each load finishes after its
        // screen has closed.
        library.pause().stop().destroy();
        main.pause().stop().destroy();

        for (Runnable load : loads) {
            load.run();
        }
        TestSupport.idle();
        // Three songs with three albums and two artists give three album entries and two artist
        // entries in the shared lists, even with no screen left to show them.
        assertEquals(3, ApiUrls.albums.size());
        assertEquals(2, ApiUrls.artists.size());
    }

    @Test
    public void anAlbumAndAnArtistOpenTheirSongs() {
        OfflineMusicActivity activity = library();
        tab(activity, 1, R.id.rv_albums, R.id.tv_album_name);
        // Row 0 of Albums is First, whose only song is Alpha, so the opened screen is titled First
        // and lists one song.
        TestSupport.tap(activity.findViewById(R.id.rv_albums), 0);
        SongByOfflineActivity album = start(activity, SongByOfflineActivity.class);
        assertEquals("First", album.getSupportActionBar().getTitle().toString());
        assertEquals(Collections.singletonList("Alpha.mp3"),
                TestSupport.texts(album.findViewById(R.id.rv_song_by_cat), R.id.tv_song_title));

        tab(activity, 2, R.id.rv_cat, R.id.tv_artist_name);
        // Row 0 of Artists is Ann, who has both Alpha and Bravo.
        TestSupport.tap(activity.findViewById(R.id.rv_cat), 0);
        SongByOfflineActivity artist = start(activity, SongByOfflineActivity.class);
        RecyclerView songs = artist.findViewById(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Alpha.mp3", "Bravo.mp3"), TestSupport.texts(songs, R.id.tv_song_title));

        // Tapping the second row queues the artist's songs with the play position on Bravo and
        // marks playback as offline. It also starts the player service with the play action, so
        // the queued entry at that position carries Bravo's file path.
        songs.getChildAt(1).performClick();
        assertFalse(ApiUrls.isOnline);
        assertEquals("/sdcard/Podcasts/Bravo.mp3", ApiUrls.playList.get(ApiUrls.playPosition).getUrl());
        assertEquals("action.ACTION_PLAY", shadowOf(app).getNextStartedService().getAction());
    }

    /** Opens the playlist "Road" from the Playlists tab. */
    ActivityController<SongByOFFPlaylistActivity> openPlaylist() {
        // Made with false, so it is the only row on the Playlists tab, which is why child 0 is
        // Road.
        store.createPlaylist("Road", false);
        OfflineMusicActivity activity = library();
        tab(activity, 3, R.id.rv_myplaylist, R.id.tv_playlist_name);
        ((RecyclerView) activity.findViewById(R.id.rv_myplaylist)).getChildAt(0).performClick();
        // The tap sends the chosen playlist as the serializable extra "item". It is checked by
        // name before the screen is built from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Road", ((app.music.items.PlaylistItem) intent.getSerializableExtra("item")).getName());
        ActivityController<SongByOFFPlaylistActivity> controller =
                Robolectric.buildActivity(SongByOFFPlaylistActivity.class, intent).setup();
        TestSupport.idle();
        return controller;
    }

    /** Ticks the given rows of a pick screen and presses its button. */
    static void pick(SelectSongActivity screen, int... rows) {
        // performItemClick gets the row as both position and id and toggles a tick on that row.
        // The done button must then finish the pick screen.
        ListView list = screen.findViewById(R.id.lv_select_song);
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        screen.findViewById(R.id.btn_select_done).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOfflinePlaylistIsFilledEditedAndQueued() {
        ActivityController<SongByOFFPlaylistActivity> controller = openPlaylist();
        SongByOFFPlaylistActivity playlist = controller.get();
        RecyclerView songs = playlist.findViewById(R.id.rv_song_by_playlist);

        playlist.findViewById(R.id.ll_add_2_offplay).performClick();
        // Rows 0 and 2 of the device songs are Alpha and Charlie. The playlist screen only shows
        // them after the pause and resume below reload it.
        pick(start(playlist, Add2OfflinePlaylistActivity.class), 0, 2);
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(Arrays.asList("Alpha.mp3", "Charlie.mp3"), TestSupport.texts(songs, R.id.tv_song_title));
        assertEquals("2 Songs", ((TextView) playlist.findViewById(R.id.tv_playlist_no_song)).getText().toString());

        playlist.findViewById(R.id.ll_edit).performClick();
        // Ticking row 0 on the edit screen takes Alpha out, which leaves only Charlie after the
        // reload.
        pick(start(playlist, SelectSongActivity.class), 0);
        // a scroll while the reload runs finds the emptied list, not rows past its end
        songs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 480 by 10 pixels gives the list a real size, so the scrollBy
        // below acts on laid-out rows.
        songs.layout(0, 0, 480, 10);
        // The reload that resume starts is held, so the scroll lands between the list being
        // emptied and refilled. Running task 0 then finishes the reload.
        List<Runnable> reload = TestSupport.holdTasks();
        controller.pause().resume();
        songs.scrollBy(0, 1000);
        reload.get(0).run();
        TestSupport.idle();
        assertEquals(Collections.singletonList("Charlie.mp3"), TestSupport.texts(songs, R.id.tv_song_title));

        // Queueing asks for confirmation first; after it, the queue holds only Charlie and is
        // marked offline.
        playlist.findViewById(R.id.ll_addQueue).performClick();
        positive();
        assertEquals(app.getString(R.string.queue_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ApiUrls.playList.size());
        assertEquals("Charlie.mp3", ApiUrls.playList.get(0).getTitle());
        assertFalse(ApiUrls.isOnline);
    }

    @Test
    public void anEmptyPlaylistIsNotQueuedAndIsDeleted() {
        SongByOFFPlaylistActivity playlist = openPlaylist().get();
        // With no songs in the playlist, the queue button only shows a toast and leaves the queue
        // empty.
        playlist.findViewById(R.id.ll_addQueue).performClick();
        assertEquals(app.getString(R.string.no_songs_to_add_queue), ShadowToast.getTextOfLatestToast());
        assertTrue(ApiUrls.playList.isEmpty());

        // Deleting asks for confirmation, then closes the screen and removes Road, the one
        // playlist made with false.
        playlist.findViewById(R.id.ll_delete).performClick();
        positive();
        assertTrue(playlist.isFinishing());
        assertTrue(store.getPlaylists(false).isEmpty());
    }

    @Test
    public void downloadsAskForStorageThenListTheMusicFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        TestSupport.idle();
        String downloads = activity.getString(R.string.downloads);
        // Without storage permission, the menu action opens no downloads page and instead asks for
        // write permission with request code 1.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(downloads));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with the same request code 1, and only then does the
        // downloads page appear.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag(downloads).getView();
        // Alpha and Charlie lie under the Music folder, Charlie in its live subfolder, while Bravo
        // under Podcasts is left out.
        assertEquals(Arrays.asList("Alpha.mp3", "Charlie.mp3"),
                TestSupport.texts(page.findViewById(R.id.rv_song_by_cat), R.id.tv_song_title));
    }
}
