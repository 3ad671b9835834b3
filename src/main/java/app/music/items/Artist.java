/*
 * Of the four constructor arguments, only the id and name are stored and readable.
 */
package app.music.items;

import java.io.Serializable;

public class Artist implements Serializable {
    String id, name;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
