/*
 * AlbumsTask calls onStart before fetching and onResult with status "1" or "0" and the albums.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.music.items.Album;

public interface AlbumsCallback {
    void onStart();

    void onResult(String status, ArrayList<Album> albums);
}
