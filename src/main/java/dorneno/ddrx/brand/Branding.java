package dorneno.ddrx.brand;

import java.util.Arrays;
import java.util.Locale;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.cloudclient.CloudClientTransfer;
import dorneno.ddrx.platform.Platform;

/**
 * Runtime detection of whether DorneNo was loaded inside the CloudClient
 * shell (JVM flag, {@code --cloudclient} argument or a CloudClient transfer).
 * Default remains {@link BrandMode#DORNENO}.
 */
public final class Branding {
    private static final String SYSTEM_PROPERTY = "cloudClient.core";

    private static volatile BrandMode mode;

    private Branding() {}

    /**
     * Double-checked lazy init: the volatile field lets later calls skip the lock, and detection
     * and its log line run once per JVM.
     */
    public static BrandMode mode() {
        BrandMode result = mode;
        if (result == null) {
            synchronized (Branding.class) {
                result = mode;
                if (result == null) {
                    result = detect();
                    mode = result;
                    DorneNo.LOGGER.info("[DorneNo] Brand mode: {}", result.displayName());
                }
            }
        }
        return result;
    }

    public static boolean isCloudClient() {
        return mode() == BrandMode.CLOUD_CLIENT;
    }

    public static String displayName() {
        return mode().displayName();
    }

    /** Wordmark text for the current brand mode. */
    public static String wordmark() {
        return mode().wordmark();
    }

    /**
     * Checks run in order: JVM flag, launch arguments, then a CloudClient transfer. The first hit
     * wins, and any throwable falls back to DORNENO, so brand lookup never fails.
     */
    private static BrandMode detect() {
        try {
            if (Boolean.getBoolean(SYSTEM_PROPERTY)) {
                return BrandMode.CLOUD_CLIENT;
            }
            String[] args = Platform.launchArguments();
            // Arguments are lowercased with the root locale, so "--CloudClient" matches too,
            // whatever the system locale.
            boolean fromArgs = Arrays.stream(args)
                    .map(arg -> arg.toLowerCase(Locale.ROOT))
                    .anyMatch(arg -> arg.equals("--cloudclient")
                            || arg.equals("--cloudclient-core")
                            || arg.equals("cloudclient"));
            if (fromArgs) {
                return BrandMode.CLOUD_CLIENT;
            }
            if (CloudClientTransfer.exists()) {
                return BrandMode.CLOUD_CLIENT;
            }
        } catch (Throwable t) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to evaluate CloudClient brand detection, defaulting to DorneNo.", t);
        }
        return BrandMode.DORNENO;
    }
}
