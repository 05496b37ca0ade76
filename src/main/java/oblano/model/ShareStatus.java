package oblano.model;

/**
 * Reply of a screenshot upload: status 1 on success, path is the stored file's server path.
 */
public class ShareStatus {
    private Integer status;
    /**
     * A path on the server, not a local file path.
     */
    private String path;

    public Integer getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }
}
