/*
 * A plain serializable bean for one song, filled field by field by SongsLoadTask.toSong from
 * server JSON. Because it is Serializable, it can be written out whole. Every server field is kept
 * as text, including the numeric ones, while favourite and downloaded are local flags that the
 * server does not send.
 */
package app.core.model;

import java.io.Serializable;

/**
 * A song of the server or of a local list. Views, downloads and size are numbers as text.
 */
public class Song implements Serializable {
    private String id;
    private String title;
    /**
     * The stream address that PlayerService passes to MediaPlayer.setDataSource.
     */
    private String url;
    private String artist;
    /**
     * Null when the server sends no artist_image, unlike the text fields, which default to empty.
     */
    private String artistImage;
    private String image;
    private String category;
    private String description;
    /**
     * Kept exactly as the server sends it; nothing here parses it.
     */
    private String duration;
    /**
     * toSong defaults views, downloads and size to "0", so an absent value reads as "0" rather
     * than empty.
     */
    private String views;
    private String downloads;
    private String size;
    private String rating;
    /**
     * The three album fields are null when the server sends no album data for the song.
     */
    private String albumId;
    private String albumName;
    private String albumImage;
    /**
     * toSong never sets these flags, so they are false for songs fresh from the server until set
     * elsewhere.
     */
    private boolean favourite;
    private boolean downloaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistImage() {
        return artistImage;
    }

    public void setArtistImage(String artistImage) {
        this.artistImage = artistImage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
