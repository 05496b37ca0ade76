package oblano.model;

/**
 * Reply of the moment calls. code 200 is success (201/202 for friend changes); likeCount is the new
 * like total after a like or unlike.
 */
public class PostMomentCode {
    /**
     * Boxed; compare with equals, or unbox only after a null check.
     */
    private Integer code;
    private Integer likeCount;

    public Integer getCode() {
        return code;
    }

    public Integer getLikeCount() {
        return likeCount;
    }
}
