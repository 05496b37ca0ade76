/*
 * Holds three lists of payload objects side by side. Each setter stores the caller's list
 * reference itself, so later changes to that list show through the getter, and each list is null
 * until it is set.
 */
package oblano.model;

import java.util.List;

public class MeshInfo {
    private List<BarrierFree> barrierFreeInfos;

    private List<BarrierFreeType> barrierFreeTypes;

    private List<SubwayInfo> subwayInfos;

    public List<BarrierFree> getBarrierFreeInfos() {
        return barrierFreeInfos;
    }

    public List<BarrierFreeType> getBarrierFreeTypes() {
        return barrierFreeTypes;
    }

    public List<SubwayInfo> getSubwayInfos() {
        return subwayInfos;
    }

    public void setBarrierFreeInfos(List<BarrierFree> barrierFreeInfos) {
        this.barrierFreeInfos = barrierFreeInfos;
    }

    public void setBarrierFreeTypes(List<BarrierFreeType> barrierFreeTypes) {
        this.barrierFreeTypes = barrierFreeTypes;
    }

    public void setSubwayInfos(List<SubwayInfo> subwayInfos) {
        this.subwayInfos = subwayInfos;
    }

    public MeshInfo(){

    }
}
