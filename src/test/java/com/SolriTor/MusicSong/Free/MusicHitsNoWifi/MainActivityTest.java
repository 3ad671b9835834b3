/*
 * Checks MainActivity's home screen. Started online, it titles itself Home and lists three banners
 * in server order. Started offline, it shows the empty view, whose retry reports a server error
 * while URL_HOME points at a missing path and loads the banners once the URL is restored.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.music.utils.ApiUrls;

/**
 * Each test builds its own activity after TestSupport.setUp, so the online state can be set before
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void startsOnHomeWithTheServersBanners() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        RecyclerView banners = activity.findViewById(R.id.rv_home_banner);
        // The banners must appear exactly and in this order.
        assertEquals(Arrays.asList("New This Week", "Summer Mix", "Quiet Evenings"),
                TestSupport.texts(banners, R.id.tv_banner_name));
    }

    @Test
    public void offlineStartAndServerErrorShowTheirMessageAndRetryLoadsTheBanners() {
        TestSupport.setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        FrameLayout empty = activity.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.err_internet_not_conn),
                ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString());

        // back online, a server error shows its own message and the retry stays
        TestSupport.setOnline(true);
        String home = ApiUrls.URL_HOME;
        // finally restores the static URL even if the click throws, so the broken path cannot
        // carry into the second retry or other tests.
        ApiUrls.URL_HOME = ApiUrls.SERVER + "missing";
        try {
            empty.findViewById(R.id.btn_empty_try).performClick();
            TestSupport.idle();
        } finally {
            ApiUrls.URL_HOME = home;
        }
        // On a server error the empty view stays visible and shows err_server instead of the
        // offline message, so the retry can be pressed again.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.err_server),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        empty.findViewById(R.id.btn_empty_try).performClick();
        TestSupport.idle();

        // The successful retry hides the empty view and fills the banner list.
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(TestSupport.texts(activity.findViewById(R.id.rv_home_banner), R.id.tv_banner_name)
                .contains("Summer Mix"));
    }
}
