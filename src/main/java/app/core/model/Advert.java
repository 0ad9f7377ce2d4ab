/*
 * Holds one advert as parsed by LoadAdvertTask. All fields are final strings; the video and target
 * URLs are null when the server omits them.
 */
package app.core.model;

/**
 * An advert the server serves for a placement; provider and media type decide how it is shown.
 */
public class Advert {
    /**
     * These enums name the one placement, provider and media type that this code knows. Their
     * names match the plain string fields; for example, Provider.custom.name() is "custom".
     */
    public enum Placement { open }

    public enum Provider { custom }

    public enum MediaType { video }

    private final String id;
    private final String provider;
    private final String mediaType;
    private final String videoUrl;
    private final String targetUrl;

    public Advert(String id, String provider, String mediaType, String videoUrl, String targetUrl) {
        this.id = id;
        this.provider = provider;
        this.mediaType = mediaType;
        this.videoUrl = videoUrl;
        this.targetUrl = targetUrl;
    }

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
