/*
 * Bundles a type string with three optional payload objects so that one value can travel between
 * Android components as a Parcelable. writeToParcel writes the four fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must change together.
 */
package oblano.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerInfo implements Parcelable {
    private String infoType;

    private SubwayInfo subwayInfo;

    private BarrierFree barrierFree;

    private BarrierFreeType barrierFreeType;

    public MarkerInfo(){

    }

    public BarrierFree getBarrierFree() {
        return barrierFree;
    }

    public BarrierFreeType getBarrierFreeType() {
        return barrierFreeType;
    }

    public String getInfoType() {
        return infoType;
    }

    public SubwayInfo getSubwayInfo() {
        return subwayInfo;
    }

    public void setBarrierFree(BarrierFree barrierFree) {
        this.barrierFree = barrierFree;
    }

    public void setBarrierFreeType(BarrierFreeType barrierFreeType) {
        this.barrierFreeType = barrierFreeType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public void setSubwayInfo(SubwayInfo subwayInfo) {
        this.subwayInfo = subwayInfo;
    }

    protected MarkerInfo(Parcel in) {
        infoType = in.readString();
        // readParcelable rebuilds the nested object with the given class loader and returns null
        // when a null was written, so absent payloads survive the round trip.
        subwayInfo = in.readParcelable(SubwayInfo.class.getClassLoader());
        barrierFree = in.readParcelable(BarrierFree.class.getClassLoader());
        barrierFreeType = in.readParcelable(BarrierFreeType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(infoType);
        // writeParcelable records the object's class as well as its data, so each of the three
        // payload types must implement Parcelable; flags are passed through unchanged.
        dest.writeParcelable(subwayInfo, flags);
        dest.writeParcelable(barrierFree, flags);
        dest.writeParcelable(barrierFreeType, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MarkerInfo> CREATOR = new Parcelable.Creator<MarkerInfo>() {
        @Override
        public MarkerInfo createFromParcel(Parcel in) {
            return new MarkerInfo(in);
        }

        @Override
        public MarkerInfo[] newArray(int size) {
            return new MarkerInfo[size];
        }
    };
}
