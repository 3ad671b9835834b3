package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.music.utils.ApiUrls;
import musicserver.MusicServer;

/**
 * Starts the stub music server once for the whole run and points ApiUrls at it; resets the app's
 * shared state before each test, runs background tasks in line and lets a subscriber's error fail
 * the test.
 */
public class TestSupport {
    static {
        if (System.getProperty("music.server") == null) {
            try {
                MusicServer server = new MusicServer(0, "stubs/server/music-data.tsv");
                System.setProperty("music.server", "http://127.0.0.1:" + server.getPort() + "/");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        ApiUrls.playList.clear();
        ApiUrls.playPosition = 0;
        ApiUrls.isOnline = true;
        ApiUrls.shuffle = false;
        ApiUrls.searchText = "";
        ApiUrls.songs.clear();
        ApiUrls.albums.clear();
        ApiUrls.artists.clear();
    }

    /** Holds back the background tasks started from here on, to be run when the test says. */
    public static List<Runnable> holdTasks() {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of the rows a list shows, laid out at a fixed size. */
    public static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the bottom bar's item with this label. */
    public static void bottomBar(Activity activity, int name) {
        ViewGroup bar = activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(activity.getString(name))) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** A finger's tap on a list's row, as a touch listener sees it. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
