/*
 * Holds one news item read-only: the class has getters but no setters or constructor, so every
 * field is null unless populated some other way, and the boxed id and viewCount can be null.
 */
package oblano.model;

/**
 * One news item. pubDate and insertDate are millisecond timestamp strings; thumbnail and
 * detailLink are full URLs.
 */
public class BFNews {
    private Long id;
    private String channel;
    private String title;
    private String pubDate;
    private String insertDate;
    /**
     * Boxed, so callers must handle null before unboxing into a number.
     */
    private Integer viewCount;
    private String source;
    private String desc;
    private String detailLink;
    private String thumbnail;

    public Long getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public String getSource() {
        return source;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
