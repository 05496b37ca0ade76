/*
 * Wraps a single list of BFPhoto records behind one getter and setter pair.
 */
package oblano.model;

import java.util.List;

public class BFPhotoResult {
    private List<BFPhoto> bfPhoto;

    public List<BFPhoto> getBfPhoto() {
        return bfPhoto;
    }

    public void setBfPhoto(List<BFPhoto> bfPhoto) {
        this.bfPhoto = bfPhoto;
    }
}
