/*
 * Flat record that combines a station entry's location (province, city, area, city code,
 * coordinates, mesh code) with comment-style content such as entrance details, text, an image
 * reference, a star value and status integers. Extending LitePal's DataSupport gives instances
 * inherited methods for saving them to the app's SQLite database and querying them back. The
 * getters and setters here only hold the values. Unlike UploadComment, its setters do not trim
 * strings, so the same text copied through the two classes can differ in surrounding whitespace.
 */
package oblano.model;

import org.litepal.crud.DataSupport;

/**
 * Persistence comes from DataSupport; the boxed field types keep "not set" (null) distinct from 0
 * or 0.0 in memory.
 */
public class UploadInfo extends DataSupport {

	private String createTime;

	private String name;

	private String stationId;

	/**
	 * level, meshCode, kind and rank are plain Integers with no range checks; any value, including
	 * null, is stored.
	 */
	private Integer level;

	private Integer meshCode;

	private String strategyInfo;

	private String details;

	private String img;

	/**
	 * star is a Float, as in UploadComment, and is stored without bounds.
	 */
	private Float star;

	private Integer isChecked;

	private String cityCode;

	/**
	 * lon/lat and lonBd/latBd are separate pairs with no conversion between them here, the same
	 * split used in SubwayInfo and SurroundInfo.
	 */
	private Double lon;

	private Double lat;

	private Double lonBd;

	private Double latBd;

	/**
	 * checkedTime and createTime are plain Strings; no parsing is done and no ordering between
	 * them is enforced here.
	 */
	private String checkedTime;

	private Integer kind;

	private String userId;

	private Integer display;

	private Integer isBarrierFree;

	private String area;

	private String barrierFreeType;

	private String businessHours;

	private String city;

	private String entranceName;

	private String entranceType;

	private String phoneNum;

	private String keyLabel;

	private String location;

	private Integer rank;

	private String province;

	private Integer isEntrance;

	/**
	 * This class declares its own Long id with a plain getter and setter; nothing here assigns it.
	 */
	private Long id;

	public String getArea() {
		return area;
	}

	public String getBarrierFreeType() {
		return barrierFreeType;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public String getCheckedTime() {
		return checkedTime;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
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

	public Integer getKind() {
		return kind;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLatBd() {
		return latBd;
	}

	public Integer getLevel() {
		return level;
	}

	public String getLocation() {
		return location;
	}

	public Double getLon() {
		return lon;
	}

	public Double getLonBd() {
		return lonBd;
	}

	public Integer getMeshCode() {
		return meshCode;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getProvince() {
		return province;
	}

	public Integer getRank() {
		return rank;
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

	/**
	 * Setters store values exactly as given, including null and any surrounding whitespace.
	 */
	public void setArea(String area) {
		this.area = area;
	}

	public void setBarrierFreeType(String barrierFreeType) {
		this.barrierFreeType = barrierFreeType;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public void setCheckedTime(String checkedTime) {
		this.checkedTime = checkedTime;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setDisplay(Integer display) {
		this.display = display;
	}

	public void setEntranceName(String entranceName) {
		this.entranceName = entranceName;
	}

	public void setEntranceType(String entranceType) {
		this.entranceType = entranceType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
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
		this.keyLabel = keyLabel;
	}

	public void setKind(Integer kind) {
		this.kind = kind;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLatBd(Double latBd) {
		this.latBd = latBd;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public void setLonBd(Double lonBd) {
		this.lonBd = lonBd;
	}

	public void setMeshCode(Integer meshCode) {
		this.meshCode = meshCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setStar(Float star) {
		this.star = star;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setStrategyInfo(String strategyInfo) {
		this.strategyInfo = strategyInfo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
