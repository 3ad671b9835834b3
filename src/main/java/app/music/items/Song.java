/*
 * One song as parsed by JsonFetch.songs, with every field held as a string, ratings and counts
 * included. The adapters show its title, artist and image, and the playing mark compares its id
 * and url with the play queue.
 */
package app.music.items;

import java.io.Serializable;

/**
 * One song, from the server or from the device. Device songs keep their file path in url and
 * their album id in image.
 */
public class Song implements Serializable {
    /**
     * Values stay as the strings they were given; numbers such as views or duration are not parsed
     * here, so callers must parse them before any arithmetic.
     */
    String id, catId, catName, artist, url, image, imageSmall, title, duration, description,
            totalRate, avgRate, views, downloads;

    /**
     * The fourteen arguments are positional strings in field order, so swapping two still
     * compiles. JsonFetch.songs keeps the order by passing id, cat_id, cat_name, artist, url,
     * image, image_small and so on.
     */
    public Song(String id, String catId, String catName, String artist, String url, String image,
                String imageSmall, String title, String duration, String description,
                String totalRate, String avgRate, String views, String downloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() { return id; }
    public String getCatId() { return catId; }
    public String getCatName() { return catName; }
    public String getArtist() { return artist; }
    public String getUrl() { return url; }
    public String getImage() { return image; }
    public String getImageSmall() { return imageSmall; }
    public String getTitle() { return title; }
    public String getDuration() { return duration; }
    public String getDescription() { return description; }
    public String getTotalRate() { return totalRate; }
    public String getAvgRate() { return avgRate; }
    public String getViews() { return views; }
    public String getDownloads() { return downloads; }
}
