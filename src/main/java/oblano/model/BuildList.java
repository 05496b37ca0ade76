/*
 * Holds one record with an id, a name, a location, two coordinate pairs, a thumbnail, an HTML name
 * and Integer rank and type, as getter and setter pairs with no logic, so each field is null until
 * it is set.
 */
package oblano.model;

public class BuildList {
private String buildId;

private String buildName;

private String cityCode;

private String createTime;

/**
 * htmlName and thumbnail are stored as given; nothing here checks that they name existing files or
 * builds a path from them.
 */
private String htmlName;

/**
 * lat/lon and latBd/lonBd are independent pairs that no method converts or keeps in step.
 */
private Double lat;

private Double latBd;

private String location;

private Double lon;

private Double lonBd;

/**
 * rank and type are boxed Integers, so they may be null; unboxing them into an int throws a
 * NullPointerException.
 */
private Integer rank;

private String reserve;

private String thumbnail;

private Integer type;

public String getBuildId() {
return buildId;
}

public String getBuildName() {
return buildName;
}

public String getCityCode() {
return cityCode;
}

public String getCreateTime() {
return createTime;
}

public String getHtmlName() {
return htmlName;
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

public Integer getRank() {
return rank;
}

public String getReserve() {
return reserve;
}

public String getThumbnail() {
return thumbnail;
}

public Integer getType() {
return type;
}

public void setBuildId(String buildId) {
this.buildId = buildId;
}

public void setBuildName(String buildName) {
this.buildName = buildName;
}

public void setCityCode(String cityCode) {
this.cityCode = cityCode;
}

public void setCreateTime(String createTime) {
this.createTime = createTime;
}

public void setHtmlName(String htmlName) {
this.htmlName = htmlName;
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

public void setRank(Integer rank) {
this.rank = rank;
}

public void setReserve(String reserve) {
this.reserve = reserve;
}

public void setThumbnail(String thumbnail) {
this.thumbnail = thumbnail;
}

public void setType(Integer type) {
this.type = type;
}
}
