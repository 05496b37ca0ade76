package oblano.model;

/**
 * Reply of marking a news item viewed. Callers ignore it.
 */
public class ViewANewResult {
    /**
     * Boxed, so it reads null when absent.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
