package app.music.utils;

import java.util.ArrayList;

import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Song;

/**
 * The server's address and the URLs built on it, with the play queue and the lists that the
 * screens share. The address is one setting, the system property music.server.
 */
public class ApiUrls {
    public static String SERVER = System.getProperty("music.server", "http://127.0.0.1:8080/");

    public static String songsUrl = SERVER + "songs";
    public static String songsPageUrl = SERVER + "songs?page=";
    public static String baseUrl = SERVER + "latest?page=";
    public static String searchUrl = SERVER + "search?q=";
    public static String ALBUMS_URL = SERVER + "albums?page=";
    public static String CATEGORIES_URL = SERVER + "categories?page=";
    public static String URL_HOME = SERVER + "home";
    public static String URL_SONG_BY_PLAYLIST = SERVER + "playlist?id=";
    public static String URL_SONG_BY_CAT = SERVER + "category?id=";
    public static String URL_SONG_BY_ALBUM = SERVER + "album?id=";

    public static ArrayList<Song> playList = new ArrayList<>();
    public static int playPosition = 0;
    public static boolean isOnline = true;
    public static boolean shuffle = false;
    public static boolean isAppOpen = false;
    public static String searchText = "";

    public static ArrayList<Song> songs = new ArrayList<>();
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();
}
