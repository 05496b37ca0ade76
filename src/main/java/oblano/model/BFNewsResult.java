/*
 * Carries a list of BFNews items together with four Integer counters named for totals and paging,
 * as plain getter and setter pairs. Nothing here computes or checks one counter against another,
 * so each one stays null until its setter is called.
 */
package oblano.model;

import java.util.List;

public class BFNewsResult {
	private Integer allNum;
	private Integer allPages;
	private List<BFNews> contentList;
	private Integer currentPage;
	private Integer maxResult;

	public Integer getAllNum() {
		return allNum;
	}

	public Integer getAllPages() {
		return allPages;
	}

	public List<BFNews> getContentList() {
		return contentList;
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

	public void setContentList(List<BFNews> contentList) {
		this.contentList = contentList;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public void setMaxResult(Integer maxResult) {
		this.maxResult = maxResult;
	}

}
