package app.music.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist: its id, name and the art of its songs. A bare PlaylistItem is also posted on the
 * EventBus as the signal that the play queue changed.
 */
public class PlaylistItem implements Serializable {
    String id, name;
    ArrayList<String> artList;

    public PlaylistItem(String id, String name, ArrayList<String> artList) {
        this.id = id;
        this.name = name;
        this.artList = artList;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public ArrayList<String> getArtList() { return artList; }

    public String getImage() {
        return artList == null || artList.isEmpty() ? null : artList.get(0);
    }
}
