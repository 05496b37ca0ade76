package oblano.model;

/**
 * Reply of the posting calls. status is 1 on success for most calls; sendUserFavorite also returns
 * the stored favourite, whose id is kept for a later cancel.
 */
public class PostStatus {
    /**
     * Boxed Integer; check for null before comparing it with 1.
     */
    private Integer status;
    private UserFavorite userFavorite;

    public Integer getStatus() {
        return status;
    }

    public UserFavorite getUserFavorite() {
        return userFavorite;
    }
}
