/*
 * A banner with its id, name, image and the songs nested under it in the home response;
 * JsonFetch.banners builds each banner's songs from its own "songs" array.
 */
package app.music.items;

import java.io.Serializable;
import java.util.ArrayList;

public class Banner implements Serializable {
    String id, name, image;
    ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public ArrayList<Song> getSongs() { return songs; }
}
