package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's public profile. Parcelable because it travels inside MomentAndUserInfoAndFriendship.
 * The Parcel order (userId, userName, nickName, showName, avatarUrl, gender, city) is the same in
 * both directions; gender goes through writeValue/readValue so that null survives.
 */
public class UserInfo implements Parcelable {
    private String userId;
    private String userName;
    private String nickName;
    private String showName;
    /**
     * Either a full URL (contains "http") or a server path for ApiClient.getImageUrl.
     */
    private String avatarUrl;
    private Integer gender;
    private String city;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getShowName() {
        return showName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        nickName = in.readString();
        showName = in.readString();
        avatarUrl = in.readString();
        // readValue gives back null when writeValue wrote null, so a missing gender never turns
        // into 0.
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        city = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(showName);
        dest.writeString(avatarUrl);
        // writeValue records the type along with the value, so null survives; writeInt would need
        // a non-null value.
        dest.writeValue(gender);
        dest.writeString(city);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
