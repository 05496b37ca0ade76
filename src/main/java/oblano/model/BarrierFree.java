/*
 * Holds one record with coordinates, entrance and barrier-free flags, ratings, contact details and
 * administrative area, and implements Parcelable so it can pass through an Android Parcel.
 * writeToParcel flattens the fields into the Parcel in a fixed sequence, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence, so those two
 * methods must change together. The remaining members are plain getters and setters with no
 * checks, plus a default constructor that leaves every field null.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BarrierFree implements Parcelable {
    private String userId;
    private String stationId;
    private Integer kind;
    private Double lon;
    private Double lat;
    private Double lonBd;
    private Double latBd;
    private String name;
    private String location;
    /**
     * isEntrance and isBarrierFree are Integer flags rather than booleans; this class attaches no
     * meaning to their values and passes them through unchanged.
     */
    private Integer isEntrance;
    private String entranceType;
    private String entranceName;
    private Integer isBarrierFree;
    private String barrierFreeType;
    private String details;
    private String createTime;
    private String img;
    /**
     * star, allStars and allNum are stored independently; nothing here derives one from the
     * others, so a caller that updates a rating must keep them in step itself.
     */
    private Float star;
    private String keyLabel;
    private String phoneNum;
    private String strategyInfo;
    private String businessHours;
    private Integer meshCode;
    private Integer level;
    private String cityCode;
    private String province;
    private String city;
    private String area;
    private Integer rank;
    private Integer isChecked;
    private Integer display;
    private Float allStars;
    private Integer allNum;
    private String checkedTime;

    /**
     * Android rebuilds instances by looking up this public static field named CREATOR;
     * createFromParcel hands the Parcel to the protected constructor, and newArray allocates a
     * typed array with null slots for the framework to fill.
     */
    public static final Creator<BarrierFree> CREATOR = new Creator<BarrierFree>() {
        @Override
        public BarrierFree createFromParcel(Parcel source) {
            return new BarrierFree(source);
        }

        @Override
        public BarrierFree[] newArray(int size) {
            return new BarrierFree[size];
        }
    };

    /**
     * Leaves every field null so that a caller or a mapping library can fill the object through
     * its setters.
     */
    public BarrierFree() {}

    /**
     * Reads fields in exactly the sequence writeToParcel writes them, because a Parcel holds no
     * field names: if one side adds, drops or moves a field, every later read takes the wrong
     * value or fails its cast.
     */
    protected BarrierFree(Parcel in) {
        // readString returns null when null was written, so absent strings come back as null.
        this.userId = in.readString();
        this.stationId = in.readString();
        // readValue reads the type tag that writeValue stored and returns null for a null field,
        // which is why boxed numbers use this pair instead of readInt or readDouble. The class
        // loader argument is the boxed type's own loader, and the cast must match the written
        // type.
        this.kind = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lon = (Double) in.readValue(Double.class.getClassLoader());
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lonBd = (Double) in.readValue(Double.class.getClassLoader());
        this.latBd = (Double) in.readValue(Double.class.getClassLoader());
        this.name = in.readString();
        this.location = in.readString();
        this.isEntrance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.entranceType = in.readString();
        this.entranceName = in.readString();
        this.isBarrierFree = (Integer) in.readValue(Integer.class.getClassLoader());
        this.barrierFreeType = in.readString();
        this.details = in.readString();
        this.createTime = in.readString();
        this.img = in.readString();
        // star is the eighteenth value read and must stay a Float to match the writeValue of star
        // in writeToParcel; reading it as a Double would throw a ClassCastException.
        this.star = (Float) in.readValue(Float.class.getClassLoader());
        this.keyLabel = in.readString();
        this.phoneNum = in.readString();
        this.strategyInfo = in.readString();
        this.businessHours = in.readString();
        this.meshCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.level = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cityCode = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isChecked = (Integer) in.readValue(Integer.class.getClassLoader());
        this.display = (Integer) in.readValue(Integer.class.getClassLoader());
        this.allStars = (Float) in.readValue(Float.class.getClassLoader());
        // allNum is the last value read, matching the last value written, so a new field must be
        // appended to both methods at the same position.
        this.allNum = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Writes strings with writeString and boxed numbers with writeValue, which records a type tag
     * before each value so that nulls and the Integer, Double or Float types survive the round
     * trip. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.stationId);
        dest.writeValue(this.kind);
        dest.writeValue(this.lon);
        dest.writeValue(this.lat);
        dest.writeValue(this.lonBd);
        dest.writeValue(this.latBd);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeValue(this.isEntrance);
        dest.writeString(this.entranceType);
        dest.writeString(this.entranceName);
        dest.writeValue(this.isBarrierFree);
        dest.writeString(this.barrierFreeType);
        dest.writeString(this.details);
        dest.writeString(this.createTime);
        dest.writeString(this.img);
        dest.writeValue(this.star);
        dest.writeString(this.keyLabel);
        dest.writeString(this.phoneNum);
        dest.writeString(this.strategyInfo);
        dest.writeString(this.businessHours);
        dest.writeValue(this.meshCode);
        dest.writeValue(this.level);
        dest.writeString(this.cityCode);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeValue(this.rank);
        dest.writeValue(this.isChecked);
        dest.writeValue(this.display);
        dest.writeValue(this.allStars);
        dest.writeValue(this.allNum);
    }

    /**
     * Returns 0 because the parcel holds only strings and boxed numbers, with no file descriptors
     * that would need the CONTENTS_FILE_DESCRIPTOR bit.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 
     * <p>
     * Description: [get allNum]
     * </p>
     * 
     * @return Integer
     */
    public Integer getAllNum() {
        // Returns the stored Integer as is, which may be null; unboxing it into an int throws a
        // NullPointerException, as with every boxed getter in this class.
        return allNum;
    }

    /**
     * 
     * <p>
     * Description: [get allStars]
     * </p>
     * 
     * @return Float
     */
    public Float getAllStars() {
        return allStars;
    }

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

    /**
     * @return the cityCode
     */
    public String getCityCode() {
        // cityCode, province, city and area are free text stored without trimming or validation,
        // unlike the trimming setters of BarrierFreeType.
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
        // lat and latBd are separate fields that no method here converts between, so each carries
        // whatever its own setter received.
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

    /**
     * @return the meshCode
     */
    public Integer getMeshCode() {
        // meshCode and level are plain Integers; nothing here computes either one from the
        // coordinates.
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
     * 
     * <p>
     * Description: [set allNum]
     * </p>
     * 
     * @param allNum
     */
    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    /**
     * 
     * <p>
     * Description: [set allStars]
     * </p>
     * 
     * @param allStars
     */
    public void setAllStars(Float allStars) {
        this.allStars = allStars;
    }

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

    /**
     * @param cityCode
     *            the cityCode to set
     */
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

    /**
     * @param meshCode
     *            the meshCode to set
     */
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
