/*
 * Serves content queries from an in-memory SQLite database. install creates a media table plus
 * albums and artists views grouped from it, and registers this provider under the authority media.
 * addSong inserts rows marked as music, and query runs each request against the table or view
 * named by the URI's last path segment. install must run before addSong or query, since both use
 * the static db it sets, and each call replaces the previous database.
 */
package com.SolriTor.MusicSong.Free.MusicHitsNoWifi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's media store for tests: the device's songs in one in-memory table, with the albums
 * and artists derived from it, answering the app's own projections, selections and sort orders.
 */
public class DeviceMedia extends ContentProvider {
    static SQLiteDatabase db;

    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, _data TEXT,"
                + " duration INTEGER, is_music INTEGER)");
        // The albums view counts rows per album_id as numsongs and returns a NULL album_art, so an
        // album appears only while at least one song carries its id.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
                + " NULL AS album_art, count(*) AS numsongs FROM media GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM media GROUP BY artist_id");
        Robolectric.buildContentProvider(DeviceMedia.class).create("media");
    }

    public static void addSong(long id, String name, String artist, long artistId, String album,
                               long albumId, String path, long duration) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", name);
        values.put("_display_name", name);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("_data", path);
        values.put("duration", duration);
        // Every added song counts as music, so a selection of is_music != 0 matches each one.
        values.put("is_music", 1);
        db.insert("media", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A URI ending in albums reads the albums view. Selection and args pass straight to
        // SQLite, so a filter such as is_music != 0 AND album_id = ? works as written.
        return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sort);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
