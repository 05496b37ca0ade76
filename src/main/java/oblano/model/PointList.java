/*
 * Holds a list of Points records together with summary values: total points, sign days, last
 * signed date, next page, total count and status. Each is a boxed or reference type set
 * independently, so totalPoints is not computed from the entries in points and may differ from
 * their sum. The date stays an unparsed string.
 */
package oblano.model;

import java.util.List;

public class PointList {
    private String lastSignedDate;
    /**
     * nextPage is stored as given; nothing here derives it from totalNum or from the list length.
     */
    private Integer nextPage;
    private List<Points> points;
    private Integer signDays;
    private Integer status;
    private Integer totalNum;
    private Integer totalPoints;

    public String getLastSignedDate() {
        return lastSignedDate;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public List<Points> getPoints() {
        return points;
    }

    public Integer getSignDays() {
        return signDays;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setLastSignedDate(String lastSignedDate) {
        this.lastSignedDate = lastSignedDate;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    public void setPoints(List<Points> points) {
        this.points = points;
    }

    public void setSignDays(Integer signDays) {
        this.signDays = signDays;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPoints(Integer totalPoints) {
        this.totalPoints = totalPoints;
    }

    public PointList() {

    }
}
