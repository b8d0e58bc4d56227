package dorneno.ddrx.brand;

/**
 * The two brands the client can run under. A split wordmark draws its primary part in the base
 * colour and its accent part in the accent colour.
 */
public enum BrandMode {
    DORNENO("DorneNo", "Dorne", "No"),
    CLOUD_CLIENT("CloudClient", "CloudClient", "");

    private final String displayName;
    private final String primaryPart;
    private final String accentPart;

    BrandMode(String displayName, String primaryPart, String accentPart) {
        this.displayName = displayName;
        this.primaryPart = primaryPart;
        this.accentPart = accentPart;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Joins both parts, e.g. "Dorne" + "No" gives "DorneNo"; with an empty accent part it is the
     * primary part alone.
     */
    public String wordmark() {
        return primaryPart + accentPart;
    }

    /**
     * False for CLOUD_CLIENT, whose accent part is empty.
     */
    public boolean splitWordmark() {
        return !accentPart.isEmpty();
    }

    public String primaryPart() {
        return primaryPart;
    }

    public String accentPart() {
        return accentPart;
    }
}
