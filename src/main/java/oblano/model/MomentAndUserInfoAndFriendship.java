/*
 * Combines one Moment, one UserInfo and two Integer values into a single Parcelable item.
 * writeToParcel writes the two nested objects with writeParcelable and the two Integers with
 * writeValue. The Parcel constructor reads them back in the same order, so a null in any field
 * survives the trip.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MomentAndUserInfoAndFriendship implements Parcelable {
    private Moment moment;
    private UserInfo userInfo;
    private Integer relationType;
    /**
     * isLike is an Integer rather than a boolean, so null, 0 and other int values all stay
     * distinct.
     */
    private Integer isLike;

    public MomentAndUserInfoAndFriendship() {
    }

    public Integer getIsLike() {
        return isLike;
    }

    public Moment getMoment() {
        return moment;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setIsLike(Integer isLike) {
        this.isLike = isLike;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    protected MomentAndUserInfoAndFriendship(Parcel in) {
        // The Moment class loader is passed so that readParcelable can rebuild the nested Moment
        // through its CREATOR; the reads must stay in the write order, or later fields decode
        // wrongly.
        moment = in.readParcelable(Moment.class.getClassLoader());
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        relationType = (Integer) in.readValue(Integer.class.getClassLoader());
        isLike = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(moment, flags);
        dest.writeParcelable(userInfo, flags);
        dest.writeValue(relationType);
        dest.writeValue(isLike);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MomentAndUserInfoAndFriendship> CREATOR = new Parcelable.Creator<MomentAndUserInfoAndFriendship>() {
        @Override
        public MomentAndUserInfoAndFriendship createFromParcel(Parcel in) {
            return new MomentAndUserInfoAndFriendship(in);
        }

        @Override
        public MomentAndUserInfoAndFriendship[] newArray(int size) {
            return new MomentAndUserInfoAndFriendship[size];
        }
    };
}
