/*
 * Wraps one SubwayInfo in a holder whose single field stays null until set.
 */
package oblano.model;

public class SubwayInfoResult {

    private SubwayInfo subwayInfo;

    public SubwayInfo getSubwayInfo() {
        return subwayInfo;
    }

    public void setSubwayInfo(SubwayInfo subwayInfo) {
        this.subwayInfo = subwayInfo;
    }
}
