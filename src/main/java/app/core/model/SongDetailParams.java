package app.core.model;

import java.io.Serializable;

/**
 * The paging criteria of a server song list: its type, the id or keyword it is fetched by, and the next
 * page (the first is 1). Name, image and song count describe the list on its screen.
 */
public class SongDetailParams implements Serializable {
    /**
     * The defaults describe the first page of a SORT list with an empty id and keyword, which
     * SongsLoadTask sends as they are.
     */
    private MediaType type = MediaType.SORT;
    private int page = 1;
    private String keyword = "";
    private String id = "";
    private String name = "";
    /**
     * image has no default and may be null, since GridFragment copies it from items whose image
     * may be missing.
     */
    private String image;
    private String songCount = "0";

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }
}
