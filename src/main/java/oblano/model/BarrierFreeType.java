/*
 * Holds one record with coordinates, a picture path, Integer category fields and administrative
 * area, and implements Parcelable so it can pass through an Android Parcel. writeToParcel and the
 * protected Parcel constructor move the fields in one fixed sequence and must be kept in step,
 * with CREATOR as the entry point Android uses to call that constructor. Every String setter trims
 * surrounding whitespace and keeps null as null, while the Parcel constructor assigns fields
 * directly and so restores values exactly as they were written.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BarrierFreeType implements Parcelable{
    private Long id;

    private String cityCode;

    private String name;

    private String location;

    private Double lon;

    private Double lat;

    private Double lonBd;

    private Double latBd;

    private String picturePath;

    private Integer kind;

    private Integer type;

    private Integer condition;

    private Integer rank;

    private String details;

    private String createTime;

    private String createUserId;

    private Integer level;

    private Integer meshCode;

    private String phoneNum;

    private String province;

    private String city;

    private String area;

    private Integer isChecked;

    private Integer display;
    
    /**
     * Android looks up this static CREATOR field to rebuild objects; createFromParcel delegates to
     * the protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<BarrierFreeType> CREATOR = new Creator<BarrierFreeType>() {
        public BarrierFreeType createFromParcel(Parcel pc) {
            return new BarrierFreeType(pc);
        }

        public BarrierFreeType[] newArray(int size) {
            return new BarrierFreeType[size];
        }
    };
    
    /**
     * Leaves every field null; the explicit super() call adds nothing beyond what Java does
     * implicitly.
     */
    public BarrierFreeType() {
        super();
    }
    
    /**
     * Reads the id first and the display flag last, the same sequence writeToParcel uses. A Parcel
     * carries no field names, so any mismatch shifts every later read and can break a cast.
     */
    protected BarrierFreeType(Parcel pc) {
        // readValue returns null when a null Long was written, so an unset id survives the round
        // trip instead of turning into zero.
        this.id = (Long) pc.readValue(Long.class.getClassLoader());
        this.cityCode = pc.readString();
        // Fields are assigned directly rather than through the setters, so no trimming happens
        // here; strings come back exactly as they were written.
        this.name =  pc.readString();
        this.location =  pc.readString();
        this.lon =  (Double) pc.readValue(Double.class.getClassLoader());
        this.lat =  (Double) pc.readValue(Double.class.getClassLoader());
        this.lonBd =  (Double) pc.readValue(Double.class.getClassLoader());
        this.latBd =  (Double) pc.readValue(Double.class.getClassLoader());
        this.picturePath =  pc.readString();
        this.kind =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.type =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.condition =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.rank =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.details =  pc.readString();
        this.createTime =  pc.readString();
        this.createUserId =  pc.readString();
        this.level =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.meshCode =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.phoneNum =  pc.readString();
        this.province =  pc.readString();
        this.city =  pc.readString();
        this.area =  pc.readString();
        this.isChecked =  (Integer) pc.readValue(Integer.class.getClassLoader());
        this.display =  (Integer) pc.readValue(Integer.class.getClassLoader());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        // Trims leading and trailing whitespace and keeps null as null: for example "  A1  " is
        // stored as "A1", while "   " becomes the empty string.
        this.cityCode = cityCode == null ? null : cityCode.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location == null ? null : location.trim();
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        // Numeric setters store the value as given, with no range check on longitude or latitude.
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLonBd() {
        return lonBd;
    }

    public void setLonBd(Double lonBd) {
        this.lonBd = lonBd;
    }

    public Double getLatBd() {
        return latBd;
    }

    public void setLatBd(Double latBd) {
        this.latBd = latBd;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        // picturePath is trimmed like the other strings, so a path given with trailing spaces or a
        // newline is stored without them.
        this.picturePath = picturePath == null ? null : picturePath.trim();
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCondition() {
        return condition;
    }

    public void setCondition(Integer condition) {
        this.condition = condition;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details == null ? null : details.trim();
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime == null ? null : createTime.trim();
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId == null ? null : createUserId.trim();
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getMeshCode() {
        return meshCode;
    }

    public void setMeshCode(Integer meshCode) {
        this.meshCode = meshCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum == null ? null : phoneNum.trim();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area == null ? null : area.trim();
    }

    /**
     * 
     * <p>Description: [get isChecked]</p>
     * @return Integer
     */
    public Integer getIsChecked() {
        // isChecked and display are Integers passed through unchanged; this class gives their
        // values no meaning.
        return isChecked;
    }

    /**
     * 
     * <p>Description: [set isChecked]</p>
     * @param isChecked
     */
    public void setIsChecked(Integer isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 
     * <p>Description: [get display]</p>
     * @return Integer
     */
    public Integer getDisplay() {
        return display;
    }

    /**
     * 
     * <p>Description: [set display]</p>
     * @param display
     */
    public void setDisplay(Integer display) {
        this.display = display;
    }

    /**
     * Returns 0 since only strings and boxed numbers are written, and none of them is a file
     * descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue stores a type tag ahead of each boxed number, which lets null and the Long,
     * Double and Integer types round-trip through readValue. writeString handles null strings, and
     * flags is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.cityCode);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeValue(this.lon);
        dest.writeValue(this.lat);
        dest.writeValue(this.lonBd);
        dest.writeValue(this.latBd);
        dest.writeString(this.picturePath);
        dest.writeValue(this.kind);
        dest.writeValue(this.type);
        dest.writeValue(this.condition);
        dest.writeValue(this.rank);
        dest.writeString(this.details);
        dest.writeString(this.createTime);
        dest.writeString(this.createUserId);
        dest.writeValue(this.level);
        dest.writeValue(this.meshCode);
        dest.writeString(this.phoneNum);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeValue(this.isChecked);
        // display is the last value written and must stay the last one read in the Parcel
        // constructor; new fields belong at the end of both methods.
        dest.writeValue(this.display);
    }
}
