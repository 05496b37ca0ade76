/*
 * Holds one subway station record and lets Android pass it between components inside a Parcel.
 * Plain getters and setters expose each field. The protected Parcel constructor, reached through
 * CREATOR, rebuilds an instance from the exact sequence that writeToParcel emits. The two share
 * one implicit contract: the parcel order, not the order the fields are declared in, decides the
 * layout, so both lists must change together. Every field is a String or a boxed number, so any of
 * them may be null and comes back as null after a round trip.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubwayInfo implements Parcelable {

	/**
	 * Declaration order does not matter here; only the sequence in writeToParcel and the Parcel
	 * constructor decides what is stored where, and level, for instance, is written twentieth
	 * rather than first.
	 */
	private Integer level;
	private String stationId;
	private String lineName;
	private Integer changeStationFlag;
	private String changeStationTxt;
	private Integer wheelInfoFlag;
	private Integer wheelWcFlag;
	private String wheelWcTxt;
	private String picturePath;
	private String strategyInfo;
	private String changeStationWay;
	private String changeSationId;
	private String wheelEntrance;
	private String cityCode;
	/**
	 * lon/lat and lonBd/latBd are independent pairs: setting one never updates the other, and they
	 * are parceled at separate positions (sixth and seventh, then eighteenth and nineteenth).
	 */
	private Double lon;
	private Double lat;
	private Double lonBd;
	private Double latBd;
	private Integer meshCode;
	private String name;
	private Integer type;
	private String ztGround;
	private String ztHall;
	private String ztPlatform;
	private String sjptGround;
	private String sjptHall;
	private String sjptPlatform;
	private String pltjGround;
	private String pltjHall;
	private String pltjPlatform;
	private String pdGround;
	private String pdHall;
	private String pdPlatform;

	/**
	 * Leaves every field null, which writeToParcel accepts because each write call handles null.
	 */
	public SubwayInfo() {}

	/**
	 * Reads the 33 values back in the same order writeToParcel wrote them; reads are positional
	 * and carry no field names, so a swapped or missing read shifts every later value.
	 */
	protected SubwayInfo(Parcel in) {
		cityCode = in.readString();
		stationId = in.readString();
		lineName = in.readString();
		name = in.readString();
		// readValue returns the boxed object or null according to the type tag writeValue stored;
		// the cast assumes the tag at this position belongs to an Integer, so misaligned reads can
		// throw ClassCastException here.
		type = (Integer) in.readValue(Integer.class.getClassLoader());
		// Swapping the lon and lat reads would not throw, since both are Double, but every
		// restored instance would have its two coordinates exchanged.
		lon = (Double) in.readValue(Double.class.getClassLoader());
		lat = (Double) in.readValue(Double.class.getClassLoader());
		changeStationFlag = (Integer) in.readValue(Integer.class.getClassLoader());
		changeStationTxt = in.readString();
		wheelInfoFlag = (Integer) in.readValue(Integer.class.getClassLoader());
		wheelWcFlag = (Integer) in.readValue(Integer.class.getClassLoader());
		wheelWcTxt = in.readString();
		picturePath = in.readString();
		strategyInfo = in.readString();
		changeStationWay = in.readString();
		changeSationId = in.readString();
		wheelEntrance = in.readString();
		lonBd = (Double) in.readValue(Double.class.getClassLoader());
		latBd = (Double) in.readValue(Double.class.getClassLoader());
		level = (Integer) in.readValue(Integer.class.getClassLoader());
		meshCode = (Integer) in.readValue(Integer.class.getClassLoader());
		ztGround = in.readString();
		ztHall = in.readString();
		ztPlatform = in.readString();
		sjptGround = in.readString();
		sjptHall = in.readString();
		sjptPlatform = in.readString();
		pltjGround = in.readString();
		pltjHall = in.readString();
		pltjPlatform = in.readString();
		pdGround = in.readString();
		pdHall = in.readString();
		pdPlatform = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR field by name when unparceling; createFromParcel
	 * delegates to the Parcel constructor, so the read order lives in one place.
	 */
	public static final Creator<SubwayInfo> CREATOR = new Creator<SubwayInfo>() {
		@Override
		public SubwayInfo createFromParcel(Parcel in) {
			return new SubwayInfo(in);
		}

		@Override
		public SubwayInfo[] newArray(int size) {
			return new SubwayInfo[size];
		}
	};

	/**
	 * Getters return the stored reference directly; the boxed numeric ones may return null, so a
	 * caller that unboxes, e.g. int t = getType(), throws NullPointerException when the value was
	 * never set.
	 */
	public String getChangeSationId() {
		return changeSationId;
	}

	public Integer getChangeStationFlag() {
		return changeStationFlag;
	}

	public String getChangeStationTxt() {
		return changeStationTxt;
	}

	public String getChangeStationWay() {
		return changeStationWay;
	}

	public String getCityCode() {
		return cityCode;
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

	public String getLineName() {
		return lineName;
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

	public String getPdGround() {
		return pdGround;
	}

	public String getPdHall() {
		return pdHall;
	}

	public String getPdPlatform() {
		return pdPlatform;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getPltjGround() {
		return pltjGround;
	}

	public String getPltjHall() {
		return pltjHall;
	}

	public String getPltjPlatform() {
		return pltjPlatform;
	}

	public String getSjptGround() {
		return sjptGround;
	}

	public String getSjptHall() {
		return sjptHall;
	}

	public String getSjptPlatform() {
		return sjptPlatform;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStrategyInfo() {
		return strategyInfo;
	}

	public Integer getType() {
		return type;
	}

	public String getWheelEntrance() {
		return wheelEntrance;
	}

	public Integer getWheelInfoFlag() {
		return wheelInfoFlag;
	}

	public Integer getWheelWcFlag() {
		return wheelWcFlag;
	}

	public String getWheelWcTxt() {
		return wheelWcTxt;
	}

	public String getZtGround() {
		return ztGround;
	}

	public String getZtHall() {
		return ztHall;
	}

	public String getZtPlatform() {
		return ztPlatform;
	}

	/**
	 * Setters store the argument unchanged, with no trimming or null check, so passing null clears
	 * a field and that null survives parceling.
	 */
	public void setChangeSationId(String changeSationId) {
		this.changeSationId = changeSationId;
	}

	public void setChangeStationFlag(Integer changeStationFlag) {
		this.changeStationFlag = changeStationFlag;
	}

	public void setChangeStationTxt(String changeStationTxt) {
		this.changeStationTxt = changeStationTxt;
	}

	public void setChangeStationWay(String changeStationWay) {
		this.changeStationWay = changeStationWay;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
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

	public void setLineName(String lineName) {
		this.lineName = lineName;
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

	public void setPdGround(String pdGround) {
		this.pdGround = pdGround;
	}

	public void setPdHall(String pdHall) {
		this.pdHall = pdHall;
	}

	public void setPdPlatform(String pdPlatform) {
		this.pdPlatform = pdPlatform;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setPltjGround(String pltjGround) {
		this.pltjGround = pltjGround;
	}

	public void setPltjHall(String pltjHall) {
		this.pltjHall = pltjHall;
	}

	public void setPltjPlatform(String pltjPlatform) {
		this.pltjPlatform = pltjPlatform;
	}

	public void setSjptGround(String sjptGround) {
		this.sjptGround = sjptGround;
	}

	public void setSjptHall(String sjptHall) {
		this.sjptHall = sjptHall;
	}

	public void setSjptPlatform(String sjptPlatform) {
		this.sjptPlatform = sjptPlatform;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setStrategyInfo(String strategyInfo) {
		this.strategyInfo = strategyInfo;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setWheelEntrance(String wheelEntrance) {
		this.wheelEntrance = wheelEntrance;
	}

	public void setWheelInfoFlag(Integer wheelInfoFlag) {
		this.wheelInfoFlag = wheelInfoFlag;
	}

	public void setWheelWcFlag(Integer wheelWcFlag) {
		this.wheelWcFlag = wheelWcFlag;
	}

	public void setWheelWcTxt(String wheelWcTxt) {
		this.wheelWcTxt = wheelWcTxt;
	}

	public void setZtGround(String ztGround) {
		this.ztGround = ztGround;
	}

	public void setZtHall(String ztHall) {
		this.ztHall = ztHall;
	}

	public void setZtPlatform(String ztPlatform) {
		this.ztPlatform = ztPlatform;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings go through writeString, which accepts null; boxed numbers use writeValue, which
		// stores a type tag so that null is told apart from 0 on the way back.
		dest.writeString(cityCode);
		dest.writeString(stationId);
		dest.writeString(lineName);
		dest.writeString(name);
		dest.writeValue(type);
		dest.writeValue(lon);
		dest.writeValue(lat);
		dest.writeValue(changeStationFlag);
		dest.writeString(changeStationTxt);
		dest.writeValue(wheelInfoFlag);
		dest.writeValue(wheelWcFlag);
		dest.writeString(wheelWcTxt);
		dest.writeString(picturePath);
		dest.writeString(strategyInfo);
		dest.writeString(changeStationWay);
		dest.writeString(changeSationId);
		dest.writeString(wheelEntrance);
		// The second coordinate pair comes after wheelEntrance, not next to lon and lat, so the
		// read side must take it at the same later position.
		dest.writeValue(lonBd);
		dest.writeValue(latBd);
		dest.writeValue(level);
		dest.writeValue(meshCode);
		// The last twelve strings form four groups of three (ground, hall, platform) prefixed zt,
		// sjpt, pltj and pd; appending a new field after pdPlatform both here and in the
		// constructor keeps every existing position intact.
		dest.writeString(ztGround);
		dest.writeString(ztHall);
		dest.writeString(ztPlatform);
		dest.writeString(sjptGround);
		dest.writeString(sjptHall);
		dest.writeString(sjptPlatform);
		dest.writeString(pltjGround);
		dest.writeString(pltjHall);
		dest.writeString(pltjPlatform);
		dest.writeString(pdGround);
		dest.writeString(pdHall);
		dest.writeString(pdPlatform);
	}
}
