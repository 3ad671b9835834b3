/*
 * Plays songs through PlayerService under Robolectric and checks the queue, the player's current
 * item and the bottom panel as songs are tapped, skipped, recorded as recent and stopped. A tap or
 * panel press makes the app send an intent to the service, and runService picks that intent up and
 * delivers it to one service instance kept for the whole test. So each tap must be followed by
 * runService before playing or panelTitle is read. Server songs have URLs under ApiUrls.SERVER and
 * device songs come from DeviceMedia, and tearDown restores the songs URL that one test changes.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import app.music.utils.ApiUrls;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Created on the first runService call of a test and then reused, so later intents reach the
     * same service and its player.
     */
    ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // homeSongsPrimeThePanelWhenTheQueueIsEmpty points songsUrl elsewhere; restoring it keeps
        // later tests on the normal songs list.
        ApiUrls.songsUrl = ApiUrls.SERVER + "songs";
    }

    /** Runs the intent the app last sent to PlayerService through one service instance. */
    Intent runService() {
        // Takes the next intent the app started a service with. The service is built from the
        // first such intent, and every intent, the first included, then goes through startCommand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        TestSupport.idle();
        return intent;
    }

    static void tapRow(RecyclerView list, int row) {
        // The texts are read only for their effect on the list before a child row is taken; the
        // returned list is dropped.
        TestSupport.texts(list, R.id.tv_song_title);
        list.getChildAt(row).performClick();
    }

    static String panelTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString();
    }

    static String playing() {
        return PlayerService.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    MainActivity latest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Opens the Latest page from the bottom bar of a freshly built main screen.
        TestSupport.bottomBar(activity, R.string.latest);
        return activity;
    }

    @Test
    public void tapInLatestPlaysThatSongAndThePanelShowsIt() {
        MainActivity activity = latest();
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        assertEquals("Home Again", TestSupport.texts(list, R.id.tv_song_title).get(1));
        tapRow(list, 1);

        assertEquals("action.ACTION_PLAY", runService().getAction());
        // Row 1, Home Again, maps to SERVER plus audio/28, and the player is set to play once
        // ready.
        assertEquals(ApiUrls.SERVER + "audio/28", playing());
        assertTrue(PlayerService.player.getPlayWhenReady());
        assertEquals("Home Again", panelTitle(activity));

        // the device song that shares the server song's id is not marked as playing
        DeviceMedia.install();
        // Id 28 equals the playing server song's id, yet this row's playing mark stays hidden, so
        // the mark is not matched on id alone.
        DeviceMedia.addSong(28, "same-id.mp3", "Ann", 1, "A", 1, "/sdcard/Music/same-id.mp3", 185000);
        RecyclerView library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get().findViewById(R.id.rv_song_by_cat);
        TestSupport.idle();
        TestSupport.texts(library, R.id.tv_song_title);
        assertEquals(View.GONE, library.getChildAt(0).findViewById(R.id.iv_song_playing).getVisibility());
    }

    @Test
    public void tapInTheDeviceSongsPlaysTheFileByItsPath() {
        DeviceMedia.install();
        DeviceMedia.addSong(1, "alpha.mp3", "Ann", 1, "A", 1, "/sdcard/Music/alpha.mp3", 185000);
        DeviceMedia.addSong(2, "beta.mp3", "Bob", 2, "B", 2, "/sdcard/Music/beta.mp3", 200000);
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        TestSupport.idle();
        tapRow(activity.findViewById(R.id.rv_song_by_cat), 1);

        runService();
        // Row 1 is beta.mp3, which is played from its file path.
        assertEquals("file:///sdcard/Music/beta.mp3", playing());
        assertEquals("beta.mp3", panelTitle(activity));
    }

    @Test
    public void panelNextAndPreviousMoveThroughTheQueueAndStopAtItsEnds() {
        MainActivity activity = latest();
        tapRow(activity.findViewById(R.id.rv_latest), 1);
        runService();
        int last = ApiUrls.playList.size() - 1;

        // Starting at row 1, the two previous presses move the position from 1 to 0 and then leave
        // it at 0.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.ib_panel_prev).performClick();
            assertEquals("action.ACTION_PREVIOUS", runService().getAction());
        }
        assertEquals(0, ApiUrls.playPosition);
        assertEquals(ApiUrls.SERVER + "audio/5", playing());
        assertEquals("Last Train Home", panelTitle(activity));

        // Presses next last plus one times: the first last presses reach the end and the final one
        // keeps the position there. With five songs, last is 4, and five presses end at 4.
        for (int i = 0; i <= last; i++) {
            activity.findViewById(R.id.ib_panel_next).performClick();
            assertEquals("action.ACTION_NEXT", runService().getAction());
        }
        assertEquals(last, ApiUrls.playPosition);
        assertEquals(ApiUrls.playList.get(last).getUrl(), playing());
        assertEquals(ApiUrls.playList.get(last).getTitle(), panelTitle(activity));
    }

    @Test
    public void recentTabListsThePlayedSongsMostRecentFirst() {
        MainActivity activity = latest();
        // Row 2 (Neon Rain) plays before row 0 (Last Train Home), so the recent list puts Last
        // Train Home first.
        tapRow(activity.findViewById(R.id.rv_latest), 2);
        runService();
        tapRow(activity.findViewById(R.id.rv_latest), 0);
        runService();

        TestSupport.bottomBar(activity, R.string.recent);
        assertEquals(Arrays.asList("Last Train Home", "Neon Rain"),
                TestSupport.texts(activity.findViewById(R.id.rv_recent), R.id.tv_song_title));
    }

    /** Back on Home, the panel's play button changes the player while no list is open. */
    void changePlayer(MainActivity activity) {
        // The play button toggles the player, and runService delivers that change before the next
        // list opens.
        TestSupport.bottomBar(activity, R.string.home);
        activity.findViewById(R.id.ib_panel_play).performClick();
        runService();
    }

    @Test
    public void listsOpenedAfterThePlayerChangedShowTheirSongs() {
        DeviceMedia.install();
        DeviceMedia.addSong(1, "alpha.mp3", "Ann", 1, "A", 1, "/sdcard/Music/alpha.mp3", 185000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // the player's change waits for the list that opens next, before its songs are in
        for (int tab : new int[]{R.string.latest, R.string.recent}) {
            changePlayer(activity);
            TestSupport.bottomBar(activity, tab);
            RecyclerView list = activity.findViewById(tab == R.string.latest ? R.id.rv_latest : R.id.rv_recent);
            assertFalse(TestSupport.texts(list, R.id.tv_song_title).isEmpty());
        }

        changePlayer(activity);
        // A device library opened right after a player change still lists its one device song.
        ActivityController<OfflineMusicActivity> library = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        TestSupport.idle();
        RecyclerView songs = library.get().findViewById(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("alpha.mp3"), TestSupport.texts(songs, R.id.tv_song_title));
        library.pause().stop().destroy();

        changePlayer(activity);
        // The All songs page opened from the drawer after another change still has rows.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_allsongs));
        TestSupport.idle();
        RecyclerView all = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.all_songs))
                .getView().findViewById(R.id.rv_song_by_cat);
        assertFalse(TestSupport.texts(all, R.id.tv_song_title).isEmpty());
    }

    @Test
    public void homeSongsPrimeThePanelWhenTheQueueIsEmpty() {
        // A songs URL with no list behind it. The panel is still primed from the home songs with
        // Last Train Home first in the queue, and there is no player because no service intent was
        // run.
        ApiUrls.songsUrl = ApiUrls.SERVER + "no-such-list";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        assertEquals("Last Train Home", ApiUrls.playList.get(0).getTitle());
        assertEquals("Last Train Home", panelTitle(activity));
        assertNull(PlayerService.player);
    }

    @Test
    public void exitStopsTheServiceOnlyWhenNothingPlays() {
        ActivityController<MainActivity> playing = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // The first press starts playback, and destroying the screen while it plays sends no
        // service intent.
        playing.get().findViewById(R.id.ib_panel_play).performClick();
        runService();
        assertTrue(PlayerService.player.getPlayWhenReady());
        playing.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ActivityController<MainActivity> paused = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // PlayerService.player is static and still playing, so this press pauses it. Closing the
        // screen then sends the stop action, which clears the player and makes the service stop
        // itself.
        paused.get().findViewById(R.id.ib_panel_play).performClick();
        runService();
        assertFalse(PlayerService.player.getPlayWhenReady());
        paused.pause().stop().destroy();
        assertEquals("action.ACTION_STOP", runService().getAction());
        assertNull(PlayerService.player);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
