package oblano.model;

import java.util.List;

/**
 * The favourites of one user. The list stays null when the reply leaves it out.
 */
public class UserFavoriteResult {
    private Integer status;
    /**
     * Check for null before iterating; a reply without the list leaves it null.
     */
    private List<UserFavorite> favoriteList;

    public Integer getStatus() {
        return status;
    }

    public List<UserFavorite> getFavoriteList() {
        return favoriteList;
    }
}
