package app.core.model;

/**
 * A named item with a cover and a song count: a grid item (category, artist, album, production), and
 * the bus event that PlayerService posts when the song playing changes (then named after the song).
 */
public class EqualizerEvent {
    private String id;
    private String name;
    private String image;
    /**
     * Every constructor call overwrites this. PlayerService passes "1" for a song and "0", with
     * null fields, when nothing is playing.
     */
    private String songCount = "0";

    public EqualizerEvent(String id, String name, String image, String songCount) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songCount = songCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getSongCount() {
        return songCount;
    }
}
