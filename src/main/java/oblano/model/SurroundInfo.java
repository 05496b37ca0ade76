/*
 * Mutable record keyed by stationId, entranceId and stationRef, bundling line and name text,
 * descriptive strings, two coordinate pairs and several Integer flags. Every member is a plain
 * getter or setter over a private field, with no validation, trimming or derived values. Unlike
 * SubwayInfo, it does not implement Parcelable, so it cannot be placed in a Parcel as is.
 */
package oblano.model;

public class SurroundInfo {

	private String cityCode;
	private String stationRef;
	private Double lat;
	private Double lon;
	/**
	 * latBd/lonBd are kept apart from lat/lon, and neither pair is computed from the other here.
	 */
	private Double latBd;
	private Double lonBd;
	private String name;
	private String lineName;
	/**
	 * The flags are boxed Integers, so null (never set) stays distinct from 0; callers must check
	 * for null before unboxing.
	 */
	private Integer isBarrierFree;
	private String detailInfo;
	private String entranceInfo;
	private String busInfo;
	private String byName;
	private Integer ztFlag;
	private Integer sjptFlag;
	private Integer pltjFlag;
	private Integer pdFlag;
	private String stationId;
	private String entranceId;
	private String picturePath;
	/**
	 * Exposed as getChangeStationId/setChangeStationId although the field is named changeSationId,
	 * so code that matches by field name sees a different key from code that matches by accessor
	 * name.
	 */
	private String changeSationId;

	/**
	 * Getters return stored references and setters assign them directly, so a null passed in comes
	 * back out as null.
	 */
	public String getBusInfo() {
		return busInfo;
	}

	public String getByName() {
		return byName;
	}

	public String getChangeStationId() {
		return changeSationId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public String getEntranceId() {
		return entranceId;
	}

	public String getEntranceInfo() {
		return entranceInfo;
	}

	public Integer getIsBarrierFree() {
		return isBarrierFree;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLatBd() {
		return latBd;
	}

	public String getLineName() {
		return lineName;
	}

	public Double getLon() {
		return lon;
	}

	public Double getLonBd() {
		return lonBd;
	}

	public String getName() {
		return name;
	}

	public Integer getPdFlag() {
		return pdFlag;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public Integer getPltjFlag() {
		return pltjFlag;
	}

	public Integer getSjptFlag() {
		return sjptFlag;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStationRef() {
		return stationRef;
	}

	public Integer getZtFlag() {
		return ztFlag;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}

	public void setByName(String byName) {
		this.byName = byName;
	}

	public void setChangeStationId(String changeSationId) {
		this.changeSationId = changeSationId;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public void setEntranceId(String entranceId) {
		this.entranceId = entranceId;
	}

	public void setEntranceInfo(String entranceInfo) {
		this.entranceInfo = entranceInfo;
	}

	public void setIsBarrierFree(Integer isBarrierFree) {
		this.isBarrierFree = isBarrierFree;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLatBd(Double latBd) {
		this.latBd = latBd;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public void setLonBd(Double lonBd) {
		this.lonBd = lonBd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPdFlag(Integer pdFlag) {
		this.pdFlag = pdFlag;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setPltjFlag(Integer pltjFlag) {
		this.pltjFlag = pltjFlag;
	}

	public void setSjptFlag(Integer sjptFlag) {
		this.sjptFlag = sjptFlag;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setStationRef(String stationRef) {
		this.stationRef = stationRef;
	}

	public void setZtFlag(Integer ztFlag) {
		this.ztFlag = ztFlag;
	}
}
