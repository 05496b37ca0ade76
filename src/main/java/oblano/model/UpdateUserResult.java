package oblano.model;

/**
 * Reply of a profile update: status 1 on success, with the updated user.
 */
public class UpdateUserResult {
    /**
     * Boxed; a missing status reads null rather than 0.
     */
    private Integer status;
    private UserInfo userInfo;

    public Integer getStatus() {
        return status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
