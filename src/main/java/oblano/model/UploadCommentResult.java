/*
 * One page of comment results: count and paging fields plus a list of UploadCommentList entries,
 * all set and read independently.
 */
package oblano.model;

import java.util.List;

public class UploadCommentResult {

	private Integer allNum;//总评论条数
	private Integer allPages;//总页数
	/**
	 * currentPage and maxResult are only stored; nothing here derives allPages from allNum and
	 * maxResult or checks currentPage against it.
	 */
	private Integer currentPage;
	private Integer maxResult;

	private List<UploadCommentList> commentsList;

	public Integer getAllNum() {
		return allNum;
	}

	public Integer getAllPages() {
		return allPages;
	}

	/**
	 * The list accessors are named ContentList while the field is commentsList; the getter returns
	 * the stored list itself, which may be null.
	 */
	public List<UploadCommentList> getContentList() {
		return commentsList;
	}

	public Integer getCurrentPage() {
		return currentPage;
	}

	public Integer getMaxResult() {
		return maxResult;
	}

	public void setAllNum(Integer allNum) {
		this.allNum = allNum;
	}

	public void setAllPages(Integer allPages) {
		this.allPages = allPages;
	}

	public void setContentList(List<UploadCommentList> commentsList) {
		this.commentsList = commentsList;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public void setMaxResult(Integer maxResult) {
		this.maxResult = maxResult;
	}
}
