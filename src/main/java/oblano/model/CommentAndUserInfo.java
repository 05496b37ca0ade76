package oblano.model;

/**
 * Pairs one comment with one user record. Nothing here enforces that both are set or that they
 * belong together.
 */
public class CommentAndUserInfo {
	private UserInfo cUserInfo;
	private MomentComment comment;

	/**
	 * 
	 * <p>
	 * Description: [get comment]
	 * </p>
	 * 
	 * @return MomentComment
	 */
	public MomentComment getComment() {
		return comment;
	}

	/**
	 * 
	 * <p>
	 * Description: [get cUserInfo]
	 * </p>
	 * 
	 * @return UserInfo
	 */
	public UserInfo getcUserInfo() {
		// The lowercase c after get follows the cUserInfo field name. Name-based property mapping
		// depends on this exact spelling.
		return cUserInfo;
	}


	/**
	 * 
	 * <p>
	 * Description: [set comment]
	 * </p>
	 * 
	 * @param comment
	 */
	public void setComment(MomentComment comment) {
		this.comment = comment;
	}

	/**
	 * 
	 * <p>
	 * Description: [set cUserInfo]
	 * </p>
	 * 
	 * @param cUserInfo
	 */
	public void setcUserInfo(UserInfo cUserInfo) {
		this.cUserInfo = cUserInfo;
	}

	
}
