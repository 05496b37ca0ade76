/*
 * Pairs a UserInfo with an UploadComment under its own Long id; nothing here ties this id to the
 * id inside the UploadComment, so the two can differ.
 */
package oblano.model;

public class UploadCommentList {

	private Long id;

	private UserInfo userInfo;

	private UploadComment uploadComment;

	public Long getId() {
		return id;
	}

	public UploadComment getUploadComment() {
		return uploadComment;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUploadComment(UploadComment uploadComment) {
		this.uploadComment = uploadComment;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
