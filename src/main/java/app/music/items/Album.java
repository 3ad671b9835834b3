package app.music.items;

import java.io.Serializable;

/**
 * An album from the server or the device. A bare Album is also posted on the EventBus as the
 * signal that the playing song changed.
 */
public class Album implements Serializable {
    String id, name, image, artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.artist = artist;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getArtist() { return artist; }
}
