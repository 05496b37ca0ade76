/*
 * Uses the same page layout as MomentCommentResult but holds MomentAndUserInfoAndFriendship items:
 * a list plus total, page and size counters and a code, each set independently. None of the
 * counters is derived from momentList, so, for example, a list of 10 items with allCount still
 * null is a valid state here.
 */
package oblano.model;

import java.util.List;

public class MomentResult {
    private Integer allCount;

    private Integer allPages;

    private Integer code;

    private Integer currentPage;

    private Integer maxResult;

    /**
     * The setter stores the caller's list reference itself; no copy is made.
     */
    private List<MomentAndUserInfoAndFriendship> momentList;

    public MomentResult() {

    }

    public Integer getAllCount() {
        return allCount;
    }

    public Integer getAllPages() {
        return allPages;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getMaxResult() {
        return maxResult;
    }

    public List<MomentAndUserInfoAndFriendship> getMomentList() {
        return momentList;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public void setAllPages(Integer allPages) {
        this.allPages = allPages;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResult(Integer maxResult) {
        this.maxResult = maxResult;
    }

    public void setMomentList(List<MomentAndUserInfoAndFriendship> momentList) {
        this.momentList = momentList;
    }
}
