package oblano.model;

/**
 * Profile of one user with the sign-in state. lastSignedDate is a millisecond timestamp string.
 */
public class UserInfoResult {
    private Integer status;
    private UserInfo userInfo;
    /**
     * Boxed counters; a missing value reads null, so unbox only after a check.
     */
    private Integer signDays;
    private Integer totalPoints;
    private String lastSignedDate;

    public Integer getStatus() {
        return status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Integer getSignDays() {
        return signDays;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public String getLastSignedDate() {
        return lastSignedDate;
    }
}
