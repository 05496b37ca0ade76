/*
 * Mutable record that pairs a userId and stationId with entrance details, free text, an image
 * reference, a Float star value and Integer status values. Every String setter trims its argument
 * and lets null through unchanged. Numeric setters and all getters store or return values as they
 * are. As a result, strings set through this class never carry leading or trailing whitespace.
 */
package oblano.model;

public class UploadComment {
	/**
	 * id is a boxed Long, so null stays distinct from 0.
	 */
	private Long id;

	private String entranceName;

	private String entranceType;

	private String phoneNum;

	private String businessHours;

	private String stationId;

	private String createTime;

	private String barrierFreeType;

	private Integer isBarrierFree;

	private Integer isEntrance;

	/**
	 * star has no range check; any Float, including null or NaN, is stored as given.
	 */
	private Float star;

	private String strategyInfo;

	private String details;

	private String img;

	private String userId;

	private String keyLabel;

	private Integer display;

	private Integer isChecked;

	public String getBarrierFreeType() {
		return barrierFreeType;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDetails() {
		return details;
	}

	public Integer getDisplay() {
		return display;
	}

	public String getEntranceName() {
		return entranceName;
	}

	public String getEntranceType() {
		return entranceType;
	}

	public Long getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public Integer getIsBarrierFree() {
		return isBarrierFree;
	}

	public Integer getIsChecked() {
		return isChecked;
	}

	public Integer getIsEntrance() {
		return isEntrance;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public Float getStar() {
		return star;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStrategyInfo() {
		return strategyInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setBarrierFreeType(String barrierFreeType) {
		// Example: "  ramp " is stored as "ramp", and a whitespace-only "   " becomes the empty
		// string, not null; the null test avoids the NullPointerException that calling trim() on
		// null would throw.
		this.barrierFreeType = barrierFreeType == null ? null : barrierFreeType.trim();
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours == null ? null : businessHours.trim();
	}

	/**
	 * createTime is kept as a trimmed String; no date parsing or format check happens here.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime == null ? null : createTime.trim();
	}

	public void setDetails(String details) {
		this.details = details == null ? null : details.trim();
	}

	/**
	 * The Integer, Long and Float setters do no trimming or checking and keep null as given.
	 */
	public void setDisplay(Integer display) {
		this.display = display;
	}

	public void setEntranceName(String entranceName) {
		this.entranceName = entranceName == null ? null : entranceName.trim();
	}

	public void setEntranceType(String entranceType) {
		this.entranceType = entranceType == null ? null : entranceType.trim();
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img == null ? null : img.trim();
	}

	public void setIsBarrierFree(Integer isBarrierFree) {
		this.isBarrierFree = isBarrierFree;
	}

	public void setIsChecked(Integer isChecked) {
		this.isChecked = isChecked;
	}

	public void setIsEntrance(Integer isEntrance) {
		this.isEntrance = isEntrance;
	}

	public void setKeyLabel(String keyLabel) {
		this.keyLabel = keyLabel == null ? null : keyLabel.trim();
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum == null ? null : phoneNum.trim();
	}

	public void setStar(Float star) {
		this.star = star;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId == null ? null : stationId.trim();
	}

	public void setStrategyInfo(String strategyInfo) {
		this.strategyInfo = strategyInfo == null ? null : strategyInfo.trim();
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? null : userId.trim();
	}
}
