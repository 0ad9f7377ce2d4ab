package app.core.model;

/**
 * What a song list is fetched by: a search, a sort order, or the songs of one category, singer or album.
 */
public enum MediaType {
    /**
     * SongsLoadTask sends the constant's name as the type, so renaming a constant changes the
     * request.
     */
    SEARCH_MUSIC, SORT, CATEGORY, SINGER, ALBUM
}
