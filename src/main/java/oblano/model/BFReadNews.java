package oblano.model;

import org.litepal.crud.DataSupport;

/**
 * A news item the user has opened, kept in LitePal so it shows as read after a restart. newsId
 * is the BFNews id; the table's own row id stays inside DataSupport. pubDate and insertDate are
 * millisecond timestamp strings, as in BFNews.
 */
public class BFReadNews extends DataSupport {
    /**
     * Named newsId rather than id, so it stays apart from the row id DataSupport keeps. Look up
     * read items by this field.
     */
    private Long newsId;
    /**
     * Apart from newsId, the fields match BFNews one for one, so a read item holds everything a
     * BFNews has.
     */
    private String channel;
    private String title;
    private String pubDate;
    private String insertDate;
    private Integer viewCount;
    private String source;
    private String desc;
    private String detailLink;
    /**
     * A full URL, as in BFNews.
     */
    private String thumbnail;

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
