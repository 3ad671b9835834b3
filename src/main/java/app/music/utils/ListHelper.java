/*
 * Helpers that the list screens create with their own Context. They forward a row tap to an
 * ItemClickListener and track connectivity in wasOnline, so handleNetworkChange can spot the step
 * from offline to online. They also colour the status bar and query MediaStore for audio.
 * loadSongs fills the shared ApiUrls.songs through querySongs, which turns each row into a Song
 * whose url is the file path and whose two image fields hold the album id.
 */
package app.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.MainActivity;
import com.SolriTor.MusicSong.Free.MusicHitsNoWifi.R;

import java.util.ArrayList;
import java.util.Locale;

import app.music.interfaces.ItemClickListener;
import app.music.items.Song;

/**
 * What the list screens share: the row click, the network state, the status bar and the
 * device's songs.
 */
public class ListHelper {
    Context context;
    ItemClickListener listener;
    /**
     * Last connectivity seen by isNetworkAvailable; it starts false, so the first check that finds
     * a network counts as coming back online.
     */
    boolean wasOnline = false;

    public ListHelper(Context context) {
        this.context = context;
    }

    public ListHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needs the two-argument constructor; the one-argument constructor leaves listener null.
     */
    public void handleClick(int position, String type) {
        listener.onItemClick(position, type);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        wasOnline = info != null && info.isConnected();
        return wasOnline;
    }

    public void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /** When the network has come back, MainActivity loads the songs its offline start could not. */
    public void handleNetworkChange() {
        // Read before isNetworkAvailable overwrites wasOnline, so only a change from false to true
        // reaches loadSongs.
        boolean before = wasOnline;
        if (isNetworkAvailable() && !before && context instanceof MainActivity) {
            ((MainActivity) context).loadSongs();
        }
    }

    /** Reads the device's music into ApiUrls.songs. */
    public void loadSongs() {
        // Cleared first so that repeated loads replace the shared list rather than append
        // duplicates.
        ApiUrls.songs.clear();
        ApiUrls.songs.addAll(querySongs(MediaStore.Audio.Media.IS_MUSIC + " != 0", null));
    }

    /** The device's songs that the selection picks, by name, as Song items playing their file. */
    public ArrayList<Song> querySongs(String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, args, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Numeric columns become Strings because Song holds every field as text.
            String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
            String duration = formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            String description = context.getString(R.string.title) + " - " + title + "</br>"
                    + context.getString(R.string.artist) + " - " + artist;
            // Category id and name stay empty and the four rating and count fields are "0";
            // albumId fills both image fields, which BaseActivity turns into an album-art content
            // URI.
            songs.add(new Song(id, "", "", artist, path, albumId, albumId, title, duration, description,
                    "0", "0", "0", "0"));
        }
        cursor.close();
        return songs;
    }

    /** 185000 ms gives "3:05". */
    public String formatDuration(long ms) {
        // Minutes are not wrapped into hours, so 3661000 ms gives "61:01"; any remainder under a
        // second is dropped.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getAlbumArtUri(int albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
