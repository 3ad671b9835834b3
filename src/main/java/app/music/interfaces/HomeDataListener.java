/*
 * LoadHome calls onLoadStart before the fetch, then onLoadComplete with the status and the
 * banners, albums, artists and songs parsed from one response.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.music.items.Album;
import app.music.items.Artist;
import app.music.items.Banner;
import app.music.items.Song;

public interface HomeDataListener {
    void onLoadStart();

    void onLoadComplete(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
                        ArrayList<Artist> artists, ArrayList<Song> songs);
}
