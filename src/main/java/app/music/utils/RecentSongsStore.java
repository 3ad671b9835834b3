/*
 * SQLite storage behind the recent, favourite and playlist features, created as music.db version
 * 1. Every song table shares the fourteen text columns in SONG, and values() and query() map a
 * Song to and from them in the order of COLUMNS. recent and playlist carry an online flag written
 * by flag(), while favourite has none and keys a song by id plus url. playlist_song links songs to
 * a playlist through pid.
 */
package app.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.music.items.PlaylistItem;
import app.music.items.Song;

/**
 * The local store: recent songs, favourites and playlists. The online flag tells server songs
 * ("my playlist") from device songs (offline playlists).
 */
public class RecentSongsStore extends SQLiteOpenHelper {
    /**
     * Order matters: values() pairs these names with Song getters by index, and query() builds
     * each Song from cursor columns 0 to 13 in this order.
     */
    static final String[] COLUMNS = {"id", "cat_id", "cat_name", "artist", "url", "image", "image_small",
            "title", "duration", "description", "total_rate", "avg_rate", "views", "downloads"};
    static final String SONG = "id TEXT, cat_id TEXT, cat_name TEXT, artist TEXT, url TEXT, image TEXT, "
            + "image_small TEXT, title TEXT, duration TEXT, description TEXT, total_rate TEXT, avg_rate TEXT, "
            + "views TEXT, downloads TEXT";

    public RecentSongsStore(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // recent keeps a mode flag on each row so that device and server histories stay apart; its
        // rows are ordered by SQLite's implicit rowid.
        db.execSQL("CREATE TABLE recent(online INTEGER, " + SONG + ")");
        db.execSQL("CREATE TABLE favourite(" + SONG + ")");
        // Only playlist has an explicit key; playlist_song.pid holds that id.
        db.execSQL("CREATE TABLE playlist(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE playlist_song(pid INTEGER, " + SONG + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static String flag(boolean online) {
        return online ? "1" : "0";
    }

    static ContentValues values(Song s) {
        String[] v = {s.getId(), s.getCatId(), s.getCatName(), s.getArtist(), s.getUrl(), s.getImage(),
                s.getImageSmall(), s.getTitle(), s.getDuration(), s.getDescription(), s.getTotalRate(),
                s.getAvgRate(), s.getViews(), s.getDownloads()};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], v[i]);
        }
        return cv;
    }

    ArrayList<Song> query(String table, String where, String[] args, String order) {
        ArrayList<Song> list = new ArrayList<>();
        // The projection is COLUMNS, so cursor index i is COLUMNS[i].
        Cursor c = getReadableDatabase().query(table, COLUMNS, where, args, null, null, order);
        while (c.moveToNext()) {
            list.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                    c.getString(10), c.getString(11), c.getString(12), c.getString(13)));
        }
        c.close();
        return list;
    }

    /** Puts the song at the top of the recent list, keeping the newest 50. */
    public void addRecent(Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Removing the old row first means a replayed song moves to the top instead of appearing
        // twice.
        db.delete("recent", "id = ? AND online = ?", new String[]{song.getId(), flag(online)});
        ContentValues cv = values(song);
        cv.put("online", flag(online));
        // A new row gets a rowid above the current ones, so it sorts first under rowid DESC.
        db.insert("recent", null, cv);
        // Pruning is done per flag, so 50 device songs and 50 server songs can coexist; with 51
        // device rows, the oldest device row goes.
        db.execSQL("DELETE FROM recent WHERE online = ? AND rowid NOT IN (SELECT rowid FROM recent WHERE online = ? "
                + "ORDER BY rowid DESC LIMIT 50)", new Object[]{flag(online), flag(online)});
    }

    public ArrayList<Song> getRecentSongs(boolean online) {
        return query("recent", "online = ?", new String[]{flag(online)}, "rowid DESC");
    }

    public void addFavourite(Song song) {
        // Deleting before inserting keeps one row per id and url and moves a re-added song to the
        // front of getFavourites.
        removeFavourite(song);
        getWritableDatabase().insert("favourite", null, values(song));
    }

    /** A favourite is one song: its id and where it plays from, as device and server ids overlap. */
    public void removeFavourite(Song song) {
        getWritableDatabase().delete("favourite", "id = ? AND url = ?", new String[]{song.getId(), song.getUrl()});
    }

    public boolean isFavourite(Song song) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favourite", "id = ? AND url = ?",
                new String[]{song.getId(), song.getUrl()}) > 0;
    }

    public ArrayList<Song> getFavourites() {
        return query("favourite", null, null, "rowid DESC");
    }

    public ArrayList<PlaylistItem> createPlaylist(String name, boolean online) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("online", flag(online));
        // Returns the refreshed list for the same mode, with the new playlist last because
        // playlists are ordered by id.
        getWritableDatabase().insert("playlist", null, cv);
        return getPlaylists(online);
    }

    /**
     * Each playlist's art list holds the images of its newest songs, repeated (or "0" when it has
     * none) up to four entries, as the screens read index 3.
     */
    public ArrayList<PlaylistItem> getPlaylists(boolean online) {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("playlist", new String[]{"id", "name"}, "online = ?", new String[]{flag(online)},
                null, null, "id");
        while (c.moveToNext()) {
            ArrayList<String> art = new ArrayList<>();
            // At most four non-empty images, newest song first.
            Cursor a = db.query("playlist_song", new String[]{"image"}, "pid = ? AND image <> ''",
                    new String[]{c.getString(0)}, null, null, "rowid DESC", "4");
            while (a.moveToNext()) {
                art.add(a.getString(0));
            }
            a.close();
            if (art.isEmpty()) {
                art.add("0");
            }
            // Entries repeat from the start: [a, b] becomes [a, b, a, b], [a] becomes four a's,
            // and no images becomes four "0".
            for (int i = 0; art.size() < 4; i++) {
                art.add(art.get(i));
            }
            list.add(new PlaylistItem(c.getString(0), c.getString(1), art));
        }
        c.close();
        return list;
    }

    public ArrayList<Song> loadPlaylistSongs(String pid, boolean online) {
        // Songs come back in the order they were added.
        return query("playlist_song", "pid = ?", new String[]{pid}, "rowid");
    }

    public void removePlaylist(String pid, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // The playlist_song rows go only when a playlist of that mode was actually deleted, so a
        // pid with the other flag leaves everything in place.
        if (db.delete("playlist", "id = ? AND online = ?", new String[]{pid, flag(online)}) > 0) {
            db.delete("playlist_song", "pid = ?", new String[]{pid});
        }
    }

    public void addToPlaylist(String pid, Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Duplicates within a playlist are judged by id alone; a song already present is skipped
        // silently.
        if (DatabaseUtils.queryNumEntries(db, "playlist_song", "pid = ? AND id = ?", new String[]{pid, song.getId()}) == 0) {
            ContentValues cv = values(song);
            cv.put("pid", pid);
            db.insert("playlist_song", null, cv);
        }
    }

    public void removeFromPlaylist(String pid, String songId) {
        getWritableDatabase().delete("playlist_song", "pid = ? AND id = ?", new String[]{pid, songId});
    }
}
