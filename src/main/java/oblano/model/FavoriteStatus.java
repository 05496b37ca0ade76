package oblano.model;

/**
 * Whether a target is a favourite: status 1 means yes, and id is then the favourite to cancel.
 */
public class FavoriteStatus {
    /**
     * Boxed, so a missing status reads null, not 0.
     */
    private Integer status;
    /**
     * Only meaningful when status is 1.
     */
    private Long id;

    public Integer getStatus() {
        return status;
    }

    public Long getId() {
        return id;
    }
}
