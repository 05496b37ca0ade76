/*
 * Holds seven String values, three named as paths and four as versions, with getters and setters
 * that keep the underscored field names, so getPath_detail pairs with path_detail. No value is
 * parsed or compared here.
 */
package oblano.model;

public class BFVersion {
    private String path_detail;
    private String path_surround;
    private String path_svg;
    /**
     * Each path_ field has a version_ partner for detail, surround and svg, while version_welcome
     * has no path partner in this class.
     */
    private String version_detail;
    private String version_surround;
    private String version_svg;
    private String version_welcome;

    /**
     * Getters return the stored reference unchanged, or null if it was never set.
     */
    public String getPath_detail() {
        return path_detail;
    }

    public String getPath_surround() {
        return path_surround;
    }

    public String getPath_svg() {
        return path_svg;
    }

    public String getVersion_detail() {
        return version_detail;
    }

    public String getVersion_surround() {
        return version_surround;
    }

    public String getVersion_svg() {
        return version_svg;
    }

    public String getVersion_welcome() {
        return version_welcome;
    }

    public void setPath_detail(String path_detail) {
        this.path_detail = path_detail;
    }

    public void setPath_surround(String path_surround) {
        this.path_surround = path_surround;
    }

    public void setPath_svg(String path_svg) {
        this.path_svg = path_svg;
    }

    public void setVersion_detail(String version_detail) {
        this.version_detail = version_detail;
    }

    public void setVersion_surround(String version_surround) {
        this.version_surround = version_surround;
    }

    public void setVersion_svg(String version_svg) {
        this.version_svg = version_svg;
    }

    public void setVersion_welcome(String version_welcome) {
        this.version_welcome = version_welcome;
    }
}
