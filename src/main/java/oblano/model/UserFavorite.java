/*
 * Carries one favourite as read-only fields with no setters; every field is a boxed number or a
 * String, so each getter can return null and callers unboxing favoriteType must check first.
 */
package oblano.model;

/**
 * One favourite of a user. time is a millisecond timestamp string; favoriteType indexes the
 * favoriteType array.
 */
public class UserFavorite {
    private Long id;
    private String userId;
    /**
     * Used as an array index, so it must be non-null and within that array's bounds.
     */
    private Integer favoriteType;
    private String favoriteId;
    private String favoriteName;
    private String cityCode;
    private String time;
    private String reserve;

    public Long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getFavoriteType() {
        return favoriteType;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTime() {
        return time;
    }

    public String getReserve() {
        return reserve;
    }
}
