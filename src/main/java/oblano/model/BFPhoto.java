/*
 * Holds the values of one photo record as boxed fields with matching getters and setters and no
 * logic between them. Any field is null until it is set, and a caller that unboxes a null Integer
 * or Double into a primitive gets a NullPointerException.
 */
package oblano.model;

public class BFPhoto {
    private Integer condition;
    private String  detailInfo;
    /**
     * id is a Long rather than a long, so an unset id can be told apart from zero.
     */
    private Long    id;
    private String  imgUrl;
    private Integer kind;
    /**
     * Two coordinate pairs are kept, lat/lon and latBd/lonBd, as separate fields; no setter
     * updates one pair from the other, so a caller that changes one pair must set the other
     * itself.
     */
    private Double  lat;
    private Double  latBd;
    private String  location;
    private Double  lon;
    private Double  lonBd;
    private String  name;
    /**
     * photoTime is kept as raw text and is never parsed here, so its format is whatever the setter
     * received.
     */
    private String  photoTime;
    private Integer type;
    private String  userId;

    public Integer getCondition() {
        return condition;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public Long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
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

    public String getLocation() {
        return location;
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

    public String getPhotoTime() {
        return photoTime;
    }

    public Integer getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setCondition(Integer condition) {
        this.condition = condition;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public void setLocation(String location) {
        this.location = location;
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

    public void setPhotoTime(String photoTime) {
        this.photoTime = photoTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
