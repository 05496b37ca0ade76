/*
 * Holds one comment as six plain fields with getters and setters. Unlike Moment, it does not
 * implement Parcelable, so it cannot be put into a Parcel directly. Its msgId is an Integer like
 * Moment's msgId, which lets the two values be compared with equals.
 */
package oblano.model;

public class MomentComment {
    private Integer cid;

    private String createdTime;

    private Integer delMark;

    private Integer msgId;

    private String textInfo;

    private String userId;

    /**
     * All fields start as null.
     */
    public MomentComment() {
    }

    public Integer getCid() {
        return cid;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Integer getDelMark() {
        return delMark;
    }

    public Integer getMsgId() {
        return msgId;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDelMark(Integer delMark) {
        this.delMark = delMark;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
