/*
 * Drives the main screen's server-backed lists under Robolectric and checks what they show against
 * the records read from the data file by rows and names. setUp starts a MainActivity after
 * TestSupport.setUp. Each test then opens one list through the bottom bar, the drawer, a search or
 * an intent. Most tests first call TestSupport.holdTasks, so that endOffline can later run the
 * held fetches, scroll to the end while offline and return to the top online. scrollAll then pages
 * to the end, filter types into a toolbar's search item, and songsOf starts the SongByCatActivity
 * that a tap launched. Tests that point an ApiUrls field at a missing path restore it in finally,
 * because those fields are static and would otherwise carry into later tests.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static com.SolriTor.MusicSong.Free.MusicHitsNoWifi.TestSupport.bottomBar;
import static com.SolriTor.MusicSong.Free.MusicHitsNoWifi.TestSupport.idle;
import static com.SolriTor.MusicSong.Free.MusicHitsNoWifi.TestSupport.tap;
import static com.SolriTor.MusicSong.Free.MusicHitsNoWifi.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.music.adapters.BaseListAdapter;
import app.music.items.PlaylistItem;
import app.music.utils.ApiUrls;

/** The server's catalogue: paged lists, their search item, and the songs a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // setup() takes the activity through create, start and resume, and idle() follows so that
        // home's pending work settles before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void categoriesTabPagesPastAnOfflineAndAFailedPageAndAFilteredTapOpensItsSongs() throws Exception {
        // Taken before the tab opens, so the first page's fetch lands in this list instead of
        // running; endOffline runs it.
        List<Runnable> fetches = TestSupport.holdTasks();
        bottomBar(main, R.string.categories);
        RecyclerView list = main.findViewById(R.id.rv_cat);
        String categories = ApiUrls.CATEGORIES_URL;
        // With categories pointed at a missing path, the pages fetched inside endOffline fail, so
        // the list must page past a failed page as well as an offline one; finally restores the
        // static URL before scrollAll pages on.
        ApiUrls.CATEGORIES_URL = ApiUrls.SERVER + "missing?page=";
        try {
            endOffline(fetches, list);
        } finally {
            ApiUrls.CATEGORIES_URL = categories;
        }
        assertEquals(names("category", r -> true), scrollAll(list, R.id.tv_category_name));
        // Pins the adapter's final item count once paging has stopped.
        assertEquals(12, list.getAdapter().getItemCount());

        // Typing jaz narrows the list to Jazz, and tap(list, 0) then opens the first filtered row,
        // not the first row of the full list.
        assertEquals(Arrays.asList("Jazz"), filter(main.mainToolbar, "jaz", list, R.id.tv_category_name));
        tap(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Categories", intent.getStringExtra("type"));
        // The opened screen must list exactly the song records whose field at index 5 is 3, in
        // file order.
        assertEquals(names("song", r -> r[5].equals("3")), songsOf(intent));
    }

    @Test
    public void albumsEntryPagesPastAnOfflinePageAndATapOpensTheAlbumsSongsWhichFilter() throws Exception {
        List<Runnable> fetches = TestSupport.holdTasks();
        // Calls the activity's navigation handler directly with the albums menu item, instead of
        // tapping the drawer.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_albums));
        idle();
        RecyclerView list = main.findViewById(R.id.rv_albums);
        endOffline(fetches, list);
        assertEquals(names("album", r -> true), scrollAll(list, R.id.tv_album_name));

        tap(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Albums", intent.getStringExtra("type"));
        // The first album row opens the song records whose field at index 4 is 1.
        assertEquals(names("song", r -> r[4].equals("1")), songsOf(intent));
        // The same intent is started again to check that the album's song screen filters its own
        // list through its own toolbar.
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("Open Fields"),
                filter(songs.mainToolbar, "open", songs.findViewById(R.id.rv_song_by_cat), R.id.tv_song_title));
    }

    @Test
    public void allSongsPagesPastAnOfflinePageToAnEmptyPageAndANewSearchRestartsAtPageOneAlone() throws Exception {
        List<Runnable> fetches = TestSupport.holdTasks();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_allsongs));
        idle();
        Fragment allSongs = main.getSupportFragmentManager().findFragmentByTag("All songs");
        RecyclerView list = allSongs.getView().findViewById(R.id.rv_song_by_cat);
        endOffline(fetches, list);
        assertEquals(names("song", r -> true), scrollAll(list, R.id.tv_song_title));
        // the empty page ended paging: a scroll to the end no longer adds the loading row
        list.requestLayout();
        idle();
        // After the forced layout, a scroll to the bottom leaves the list scrolled down, yet the
        // count stays at 28, so no further page or loading row was added.
        list.scrollBy(0, 100000);
        assertTrue(list.canScrollVertically(-1));
        assertEquals(28, list.getAdapter().getItemCount());

        // Submitting a query hides the All songs fragment and shows a Search fragment; more than
        // 10 rows after scrollAll shows that search results page as well.
        search().setQuery("e", true);
        idle();
        RecyclerView found = main.getSupportFragmentManager().findFragmentByTag("Search").getView()
                .findViewById(R.id.rv_song_by_cat);
        assertTrue(allSongs.isHidden());
        assertTrue(scrollAll(found, R.id.tv_song_title).size() > 10);

        // a new query drops the page of the one before that is still on its way
        List<Runnable> searches = TestSupport.holdTasks();
        // With tasks held again, the same query is resubmitted and its first fetch is run. The
        // scroll then asks for a second page, which stays held as the one remaining entry.
        search().setQuery("e", true);
        idle();
        searches.remove(0).run();
        idle();
        found.scrollBy(0, 100000);
        idle();
        assertEquals(1, searches.size());
        // From here tasks run at once, so the paper search loads immediately. The stale page of
        // the previous query is run after it and must be dropped, leaving only the songs whose
        // field at index 3 is 2.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search().setQuery("paper", true);
        idle();
        searches.get(0).run();
        idle();
        assertEquals(names("song", r -> r[3].equals("2")), texts(found, R.id.tv_song_title));
    }

    @Test
    public void aSearchFromHomeOpensItsResultsInPlaceOfHome() throws Exception {
        // A search submitted straight from home must replace Home with the Search fragment, with
        // no tab or drawer change first.
        search().setQuery("paper", true);
        idle();
        RecyclerView found = main.getSupportFragmentManager().findFragmentByTag("Search").getView()
                .findViewById(R.id.rv_song_by_cat);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isHidden());
        assertEquals(names("song", r -> r[3].equals("2")), texts(found, R.id.tv_song_title));
    }

    @Test
    public void latestTabPagesNewestFirstPastAnOfflinePageAndFilters() throws Exception {
        List<Runnable> fetches = TestSupport.holdTasks();
        bottomBar(main, R.string.latest);
        RecyclerView list = main.findViewById(R.id.rv_latest);
        endOffline(fetches, list);
        List<String[]> songs = rows("song", r -> true);
        // The expected order is every song record sorted by the field at index 6, descending,
        // which the newest-first list must match after paging.
        songs.sort(Comparator.comparing((String[] r) -> r[6]).reversed());
        assertEquals(songs.stream().map(r -> r[2]).collect(Collectors.toList()), scrollAll(list, R.id.tv_song_title));
        assertEquals(Arrays.asList("Café Nights", "Night Drive"), filter(main.mainToolbar, "night", list, R.id.tv_song_title));
    }

    @Test
    public void bannerTapShowsTheBannersSongs() throws Exception {
        RecyclerView banners = main.findViewById(R.id.rv_home_banner);
        // The banner rows are read first and the result is dropped; the tap then opens the second
        // banner, named Summer Mix.
        texts(banners, R.id.tv_banner_name);
        tap(banners, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Summer Mix", intent.getStringExtra("name"));
        // Expected songs are those whose comma-separated field at index 12 contains 2.
        assertEquals(names("song", r -> Arrays.asList(r[12].split(",")).contains("2")), songsOf(intent));
    }

    @Test
    public void serverPlaylistPagesPastAnOfflinePageIntoOneAdapterAndFilters() throws Exception {
        // The item's first argument is 1, and the expected songs are the records whose
        // comma-separated field at index 13 contains 1.
        Intent intent = new Intent(main, SongByServerPlaylistActivity.class).putExtra("type", "online")
                .putExtra("item", new PlaylistItem("1", "Road Trip", new ArrayList<>(Arrays.asList("a", "b", "c", "d"))));
        List<Runnable> fetches = TestSupport.holdTasks();
        SongByServerPlaylistActivity screen = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_song_by_playlist);
        RecyclerView.Adapter<?> adapter = endOffline(fetches, list);
        assertEquals(names("song", r -> Arrays.asList(r[13].split(",")).contains("1")), scrollAll(list, R.id.tv_song_title));
        assertEquals(11, adapter.getItemCount());
        // The list must still hold the adapter the first page built, so later pages were appended
        // into it rather than replacing it.
        assertTrue(list.getAdapter() == adapter);
        assertEquals("11 Songs", ((TextView) screen.findViewById(R.id.tv_playlist_no_song)).getText().toString());
        assertEquals(Arrays.asList("Lantern Road", "Dust Road"),
                filter(screen.findViewById(R.id.toolbar_playlist), "road", list, R.id.tv_song_title));
    }

    @Test
    public void serverErrorShowsTheErrorViewWhoseRetryAsksForTheSamePage() throws Exception {
        String albums = ApiUrls.ALBUMS_URL;
        // The albums URL is broken only while the screen opens, so the first page fails; the
        // restored URL serves the retry below.
        ApiUrls.ALBUMS_URL = ApiUrls.SERVER + "missing?page=";
        try {
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_albums));
            idle();
        } finally {
            ApiUrls.ALBUMS_URL = albums;
        }
        View empty = main.getSupportFragmentManager().findFragmentByTag("Albums").getView().findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.err_server),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        // Retry must hide the error view and reload from the same URL, after which every album
        // record shows.
        empty.findViewById(R.id.btn_empty_try).performClick();
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(names("album", r -> true), scrollAll(main.findViewById(R.id.rv_albums), R.id.tv_album_name));
    }

    /**
     * Ends the held fetches and scrolls the list to its end while offline, which leaves no loading
     * row; online again, back to its top. The adapter the first page built.
     */
    static RecyclerView.Adapter<?> endOffline(List<Runnable> fetches, RecyclerView list) {
        // From here held tasks and new ones run synchronously on the calling thread, so each page
        // fetched during the scrolls completes at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable fetch : fetches) {
            fetch.run();
        }
        // Going offline before the first scroll means that reaching the end must neither fetch nor
        // leave a loading row; the isHeader check on the last item asserts this.
        TestSupport.setOnline(false);
        idle();
        RecyclerView.Adapter<?> first = list.getAdapter();
        list.scrollBy(0, 100000);
        idle();
        assertFalse(((BaseListAdapter<?>) first).isHeader(first.getItemCount() - 1));
        TestSupport.setOnline(true);
        // Returning to the top online lets a later scrollAll reach the end again and trigger the
        // next page normally.
        list.scrollBy(0, -100000);
        idle();
        return first;
    }

    /** Starts the SongByCatActivity the intent names and returns the song titles it shows. */
    static List<String> songsOf(Intent intent) {
        // Fails unless the tap launched SongByCatActivity itself, not a subclass such as
        // SongByOfflineActivity.
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        SongByCatActivity screen = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        idle();
        return texts(screen.findViewById(R.id.rv_song_by_cat), R.id.tv_song_title);
    }

    /**
     * The main toolbar's search action view, which submits searches that open the Search fragment.
     */
    SearchView search() {
        return (SearchView) main.mainToolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /**
     * The item is expanded and the text set without submitting, so only the shown list filters.
     * Every known looper is idled, not just the main one, before the rows are read.
     */
    static List<String> filter(Toolbar toolbar, String text, RecyclerView list, int textId) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
        return texts(list, textId);
    }

    /** Scrolls to the end until no further page arrives; the rows then shown. */
    static List<String> scrollAll(RecyclerView list, int textId) {
        // Stops when a scroll to the bottom plus idle leaves the item count unchanged. For
        // example, counts 10, 20 and 28 take three passes, and the last one adds nothing.
        int count;
        do {
            count = list.getAdapter().getItemCount();
            list.scrollBy(0, 100000);
            idle();
        } while (count != list.getAdapter().getItemCount());
        return texts(list, textId);
    }

    /** Records of one kind in the stub server's data file, in file order. */
    static List<String[]> rows(String kind, Predicate<String[]> which) throws Exception {
        // The limit of -1 keeps trailing empty fields, so high indexes such as 12 and 13 exist
        // even when the last columns are blank. Field 0 is the kind and field 2 the shown name;
        // the relative path resolves against the working directory.
        return Files.readAllLines(Paths.get("stubs/server/music-data.tsv")).stream().map(l -> l.split("\t", -1))
                .filter(r -> r[0].equals(kind) && which.test(r)).collect(Collectors.toList());
    }

    static List<String> names(String kind, Predicate<String[]> which) throws Exception {
        return rows(kind, which).stream().map(r -> r[2]).collect(Collectors.toList());
    }
}
