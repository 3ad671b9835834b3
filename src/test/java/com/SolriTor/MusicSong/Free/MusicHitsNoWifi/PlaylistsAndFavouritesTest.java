/*
 * Checks user playlists and favourites from the main screen's drawer pages under Robolectric, and
 * checks RecentSongsStore directly. setUp builds a fresh main screen per test. open selects a
 * drawer item, view finds a view in the fragment tagged with the current action-bar title, and
 * rowOption taps a row's option button and fires a popup item, so tests chain open, then view,
 * then rowOption or createPlaylist. The store test checks that the two playlist kinds stay apart,
 * that a repeated song is not added twice, that art lists are padded and that device favourites
 * differ from server ones.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.music.items.PlaylistItem;
import app.music.items.Song;
import app.music.utils.RecentSongsStore;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsAndFavouritesTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    void open(int navId) {
        // Calls the screen's own navigation handler with the drawer's menu item instead of tapping
        // the drawer.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(navId));
        TestSupport.idle();
    }

    /** A view of the screen shown now (the fragment tagged with the title). */
    <T extends View> T view(int id) {
        // The current title is the fragment's tag, so this only works once open has made that page
        // current.
        String title = main.getSupportActionBar().getTitle().toString();
        return main.getSupportFragmentManager().findFragmentByTag(title).requireView().findViewById(id);
    }

    Dialog createPlaylist(String name) {
        view(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        TestSupport.idle();
        return dialog;
    }

    /** Taps row's option button and clicks the popup item through the menu's listener. */
    static void rowOption(RecyclerView list, int optionId, int row, int menuIndex) {
        // Texts are read for their effect before a row is taken. The popup's click listener is
        // then called directly with the item at menuIndex.
        TestSupport.texts(list, R.id.tv_song_title);
        list.getChildAt(row).findViewById(optionId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(menuIndex));
        TestSupport.idle();
    }

    /** From All songs: adds song rows to the playlist at the given place in the choice dialog. */
    void addFromAllSongs(int playlistIndex, int... rows) {
        open(R.id.nav_allsongs);
        for (int row : rows) {
            // Option item 1 opens the choose-playlist dialog held in main.dialog, and the entry at
            // playlistIndex there takes the song. Each song row repeats both steps.
            rowOption(view(R.id.rv_song_by_cat), R.id.iv_song_option, row, 1);
            AlertDialog choose = (AlertDialog) main.dialog;
            choose.getListView().performItemClick(null, playlistIndex, 0);
            TestSupport.idle();
        }
    }

    List<String> playlistNames() {
        return TestSupport.texts(view(R.id.rv_myplaylist), R.id.tv_playlist_name);
    }

    @Test
    public void myPlaylistCreatesTwoPlaylistsAndRefusesABlankName() {
        open(R.id.nav_myplaylist);
        assertEquals(View.VISIBLE, view(R.id.fl_empty).getVisibility());

        // A name of spaces only is refused, so the dialog stays open; it is closed by hand before
        // the next name is tried.
        Dialog blank = createPlaylist("   ");
        assertTrue(blank.isShowing());
        blank.dismiss();
        createPlaylist("Road trip");
        Dialog second = createPlaylist("Rainy days");

        assertFalse(second.isShowing());
        assertEquals(View.GONE, view(R.id.fl_empty).getVisibility());
        // Rows follow creation order.
        assertEquals(Arrays.asList("Road trip", "Rainy days"), playlistNames());
    }

    @Test
    public void songsAddedFromARowShowInTheOpenedPlaylistAndOneIsRemoved() {
        open(R.id.nav_myplaylist);
        createPlaylist("Road trip");
        createPlaylist("Rainy days");
        // Index 1 is Rainy days, created second, and song rows 0 and 2 go into it.
        addFromAllSongs(1, 0, 2);

        open(R.id.nav_myplaylist);
        RecyclerView grid = view(R.id.rv_myplaylist);
        TestSupport.texts(grid, R.id.tv_playlist_name);
        // Child 1 of the grid is Rainy days, and tapping it starts its song screen.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SongByMyPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        SongByMyPlaylistActivity screen = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent)
                .setup().get();
        TestSupport.idle();

        TextView count = screen.findViewById(R.id.tv_playlist_no_song);
        RecyclerView songs = screen.findViewById(R.id.rv_song_by_playlist);
        assertEquals("2 Songs", count.getText().toString());
        assertEquals(Arrays.asList("Morning Window", "Paper Moon"), TestSupport.texts(songs, R.id.tv_song_title));

        // Option 2 on row 0 removes Morning Window, so the count drops from 2 Songs to 1 Songs.
        rowOption(songs, R.id.iv_song_option, 0, 2);
        assertEquals("1 Songs", count.getText().toString());
        assertEquals(Collections.singletonList("Paper Moon"), TestSupport.texts(songs, R.id.tv_song_title));
    }

    @Test
    public void deletingAPlaylistFromItsOptionRemovesItsRowAndBringsBackTheEmptyView() {
        open(R.id.nav_myplaylist);
        createPlaylist("Road trip");

        // Option 0 on a playlist row deletes it, and with none left the empty view shows again.
        rowOption(view(R.id.rv_myplaylist), R.id.iv_playlist_option, 0, 0);

        // The My playlist page uses the store's true kind, so that kind is now empty.
        assertEquals(Collections.emptyList(), new RecentSongsStore(main).getPlaylists(true));
        assertEquals(View.VISIBLE, view(R.id.fl_empty).getVisibility());
        assertEquals(Collections.emptyList(), playlistNames());
    }

    @Test
    public void twoSongsMarkedAsFavouriteShowUnderFavouriteAndUnmarkingOneRemovesItsRow() {
        open(R.id.nav_allsongs);
        RecyclerView all = view(R.id.rv_song_by_cat);
        // Option 0 on rows 1 and 3 marks them as favourites. The Favourite page lists them in that
        // order, and option 0 there unmarks row 0.
        rowOption(all, R.id.iv_song_option, 1, 0);
        rowOption(all, R.id.iv_song_option, 3, 0);

        open(R.id.nav_favourite);
        RecyclerView favourites = view(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Lantern Road", "Salt and Rope"), TestSupport.texts(favourites, R.id.tv_song_title));

        rowOption(favourites, R.id.iv_song_option, 0, 0);
        assertEquals(Collections.singletonList("Salt and Rope"), TestSupport.texts(favourites, R.id.tv_song_title));
    }

    static Song song(String id, String image) {
        // A song whose url is u plus id, whose two image fields are both set to image and whose
        // title is T plus id; the other fields are fixed.
        return new Song(id, "1", "Pop", "A", "u" + id, image, image, "T" + id, "1:00", "", "", "", "", "");
    }

    @Test
    public void storeKeepsKindsApartRefusesDuplicatesPadsArtAndTellsDeviceFromServerFavourites() {
        RecentSongsStore store = new RecentSongsStore(main);
        String mine = store.createPlaylist("Mine", true).get(0).getId();
        String device = store.createPlaylist("Device", false).get(0).getId();
        store.addToPlaylist(mine, song("1", "http://art/1"));
        // Adding song 1 twice still leaves two songs in the playlist, 1 and 2.
        store.addToPlaylist(mine, song("1", "http://art/1"));
        store.addToPlaylist(mine, song("2", ""));
        store.addToPlaylist(device, song("3", null));
        // Removal passes true while Device was made with false, so Device stays, as the asserts
        // below show.
        store.removePlaylist(device, true);

        assertEquals(2, store.loadPlaylistSongs(mine, true).size());
        assertEquals(1, store.getPlaylists(true).size());
        assertEquals("Device", store.getPlaylists(false).get(0).getName());
        List<PlaylistItem> all = new ArrayList<>(store.getPlaylists(true));
        all.addAll(store.getPlaylists(false));
        for (PlaylistItem playlist : all) {
            // Every playlist of either kind has at least four art entries, and each entry must be
            // accepted by Picasso.load, including for songs whose image was empty or null.
            assertTrue(playlist.getArtList().size() >= 4);
            for (String art : playlist.getArtList()) {
                assertNotNull(Picasso.get().load(art));
            }
        }
        // For Mine, entry 3 is song 1's image.
        assertEquals("http://art/1", store.getPlaylists(true).get(0).getArtList().get(3));

        // Same id 1 as the favourite, but with a device file path as its url. The store treats it
        // as a different song, so it is not a favourite, and removing it leaves the server
        // favourite in place.
        Song onDevice = new Song("1", "", "", "A", "/sdcard/Music/1.mp3", "9", "9", "T1", "1:00", "", "0", "0", "0", "0");
        store.addFavourite(song("1", ""));
        assertFalse(store.isFavourite(onDevice));
        store.removeFavourite(onDevice);
        assertEquals(1, store.getFavourites().size());
    }
}
