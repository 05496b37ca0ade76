/*
 * Represents one posted entry with text, several picture references, a video reference, location
 * data and counters, and moves it between Android components as a Parcelable. The Parcel
 * constructor, reached through CREATOR, reads twenty-one values in exactly the order writeToParcel
 * writes them. Inserting, removing or reordering a field on one side only shifts every later read
 * and yields wrong or failing values. Boxed fields go through writeValue and readValue so that
 * null survives, while strings use writeString and readString.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Moment implements Parcelable {
    private Integer msgId;

    private String userId;

    private String createTime;

    private String textInfo;

    private String thumbnailPic;

    private String bmiddlePic;

    private String originalPic;

    private String video;

    private String type;

    private String geoName;

    /**
     * lon and lat are boxed Doubles, so a moment with no position can keep both as null instead of
     * 0.0, which would be a real coordinate.
     */
    private Double lon;

    private Double lat;

    private String cityCode;

    private String province;

    private String city;

    private String district;

    private String address;

    private String source;

    /**
     * Counters are boxed Integers that this class only stores; nothing here increments them or
     * keeps them in step with any list.
     */
    private Integer commentsCount;

    private Integer likesCount;

    /**
     * delMark is stored as an Integer and is not interpreted here; any meaning given to its values
     * lies with the code that reads it.
     */
    private Integer delMark;

    /**
     * The no-argument constructor leaves every field null, ready to be filled by setters.
     */
    public Moment() {

    }

    public String getAddress() {
        return address;
    }

    public String getBmiddlePic() {
        return bmiddlePic;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getDelMark() {
        return delMark;
    }

    public String getDistrict() {
        return district;
    }

    public String getGeoName() {
        return geoName;
    }

    public Double getLat() {
        return lat;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public Double getLon() {
        return lon;
    }

    public Integer getMsgId() {
        return msgId;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public String getProvince() {
        return province;
    }

    public String getSource() {
        return source;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideo() {
        return video;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBmiddlePic(String bmiddlePic) {
        this.bmiddlePic = bmiddlePic;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDelMark(Integer delMark) {
        this.delMark = delMark;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    protected Moment(Parcel in) {
        // readValue returns Object, so the cast is needed; writeValue tags the value's type, and a
        // null written by writeToParcel comes back as null, not as a default number.
        msgId = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = in.readString();
        createTime = in.readString();
        textInfo = in.readString();
        thumbnailPic = in.readString();
        bmiddlePic = in.readString();
        originalPic = in.readString();
        video = in.readString();
        type = in.readString();
        geoName = in.readString();
        // lon is read before lat because writeToParcel writes lon first; swapping only one side
        // would silently exchange the two coordinates, so 116.4 and 39.9 would come back as 39.9
        // and 116.4.
        lon = (Double) in.readValue(Double.class.getClassLoader());
        lat = (Double) in.readValue(Double.class.getClassLoader());
        cityCode = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        source = in.readString();
        commentsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        likesCount = (Integer) in.readValue(Integer.class.getClassLoader());
        delMark = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue call also writes a type tag, while writeString does not, so a boxed
        // field and a string field are not interchangeable in this layout.
        dest.writeValue(msgId);
        dest.writeString(userId);
        dest.writeString(createTime);
        dest.writeString(textInfo);
        dest.writeString(thumbnailPic);
        dest.writeString(bmiddlePic);
        dest.writeString(originalPic);
        dest.writeString(video);
        dest.writeString(type);
        dest.writeString(geoName);
        dest.writeValue(lon);
        dest.writeValue(lat);
        dest.writeString(cityCode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        dest.writeString(source);
        dest.writeValue(commentsCount);
        dest.writeValue(likesCount);
        dest.writeValue(delMark);
    }

    /**
     * Android finds this public static CREATOR field by name through reflection when it unparcels
     * a Moment, so removing or renaming it breaks reading; newArray only allocates a null-filled
     * array.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
