/*
 * Carries the reply to submitting one Points record: the record itself, the updated totals and
 * sign data, a status and an error string. The fields are set independently, so a non-null error
 * and a non-null point can coexist, and no code here links status to error.
 */
package oblano.model;

public class PointUpload {
    private String error;
    private String lastSignedDate;
    /**
     * Holds one Points object, where PointList holds a list of them.
     */
    private Points point;
    private Integer signDays;
    private Integer status;
    private Integer totalPoints;

    public String getError() {
        return error;
    }

    public String getLastSignedDate() {
        return lastSignedDate;
    }

    public Points getPoint() {
        return point;
    }

    public Integer getSignDays() {
        return signDays;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLastSignedDate(String lastSignedDate) {
        this.lastSignedDate = lastSignedDate;
    }

    public void setPoint(Points point) {
        this.point = point;
    }

    public void setSignDays(Integer signDays) {
        this.signDays = signDays;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTotalPoints(Integer totalPoints) {
        this.totalPoints = totalPoints;
    }

    public PointUpload() {

    }
}
