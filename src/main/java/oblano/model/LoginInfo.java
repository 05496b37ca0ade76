/*
 * Pairs an int status with a UserInfo reference; status starts at 0 and userInfo at null until
 * their setters run.
 */
package oblano.model;

public class LoginInfo {
    private int status;
    private UserInfo userInfo;

    public LoginInfo(){

    }

    public int getStatus() {
        return status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
