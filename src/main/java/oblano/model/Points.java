/*
 * Holds one points entry: an Integer amount, an Integer type, an owning user id, a description and
 * an obtain time kept as a string. Fields start as null and accept any value, including negative
 * amounts, because the setters do no checks.
 */
package oblano.model;

public class Points {
    private String desc;
    private String obtainTime;
    private Integer point;
    private Integer type;
    private String userId;

    public String getDesc() {
        return desc;
    }

    public String getObtainTime() {
        return obtainTime;
    }

    public Integer getPoint() {
        return point;
    }

    public Integer getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setObtainTime(String obtainTime) {
        this.obtainTime = obtainTime;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Points() {

    }
}
