/*
 * Carries one feedback record as fifteen private fields, each with a plain getter and setter that
 * do no validation, conversion or side effect, so an instance can be filled field by field and
 * read back unchanged. Every field is a reference type and starts as null, which lets a caller
 * tell an unset value from zero. Time values are kept as strings and are never parsed here.
 */
package oblano.model;

public class Feedback {
    private String email;
    /**
     * Long rather than Integer, so ids beyond the int range fit; null until setErrorId runs.
     */
    private Long errorId;
    private String errorName;
    private Integer errorType;
    private String feedbackTime;
    private String imgUrl;
    private String info;
    /**
     * Stored as an Integer rather than a boolean, so null and any int value are accepted; nothing
     * here limits it to two values.
     */
    private Integer isReply;
    private String phoneNum;
    private String qq;
    private String replyInfo;
    /**
     * Kept as raw text like feedbackTime, so any format check or time comparison has to happen in
     * the caller.
     */
    private String replyTime;
    private String reserve;
    /**
     * type and errorType are separate Integer fields; setting one never changes the other.
     */
    private Integer type;
    private String userId;

    public String getEmail() {
        return email;
    }

    public Long getErrorId() {
        return errorId;
    }

    public String getErrorName() {
        return errorName;
    }

    public Integer getErrorType() {
        return errorType;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getInfo() {
        return info;
    }

    public Integer getIsReply() {
        return isReply;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getQq() {
        return qq;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReserve() {
        return reserve;
    }

    public Integer getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setErrorId(Long errorId) {
        this.errorId = errorId;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public void setErrorType(Integer errorType) {
        this.errorType = errorType;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsReply(Integer isReply) {
        this.isReply = isReply;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
