/*
 * Groups one page of CommentAndUserInfo items with paging counters and a code. Every field is set
 * independently through its setter. Nothing here keeps allPages, currentPage, maxResult and
 * allCount consistent, or checks that commentList holds at most maxResult entries, so a caller
 * must treat each value as supplied.
 */
package oblano.model;

import java.util.List;

public class MomentCommentResult {
    private Integer allCount;

    private Integer allPages;

    private Integer code;

    /**
     * Null until set, so an empty page and a missing list are different states for callers.
     */
    private List<CommentAndUserInfo> commentList;

    private Integer currentPage;

    private Integer maxResult;

    public MomentCommentResult(){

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

    public List<CommentAndUserInfo> getCommentList() {
        return commentList;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getMaxResult() {
        return maxResult;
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

    public void setCommentList(List<CommentAndUserInfo> commentList) {
        this.commentList = commentList;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResult(Integer maxResult) {
        this.maxResult = maxResult;
    }

}
