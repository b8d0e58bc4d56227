package dorneno.ddrx.client.features;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.ColorUtil;

/** Client look-and-feel hooks: a fixed time of day, snow on leaf tints in cold biomes, and the
 *  palette hook behind the Mojang screen recolour. All state is read from config each tick, so
 *  toggles and settings apply live. */
public final class WorldLook {
    public static final String DAY_NIGHT = "day_night";
    public static final String SNOWY_LEAVES = "snowy_leaves";
    public static final String MOJANG_SCREEN = "mojang_screen";
    /** The classic red used as the default start colour of the Mojang screen gradient. */
    public static final int CLASSIC_RED = 0xFFEF323D;
    /** The snow colour the leaf tint is blended toward. */
    private static final int SNOW = 0xFFEEF3F7;
    /** Biomes colder than this get snow. */
    private static final float COLD = 0.15F;

    private static volatile boolean dayNight;
    private static volatile long dayTime = 6000;
    private static volatile boolean snowy;
    private static volatile float snowAmount = 0.85F;
    private static int reloadIn;

    private WorldLook() {
    }

    private static ModuleConfig cfg(String id) {
        return ConfigManager.get().moduleConfig(id);
    }

    /** Called once per client tick. A change to the snowy-leaf settings schedules a single chunk
     *  reload a few ticks later, rather than reloading on every change. */
    public static void tick(Minecraft mc) {
        ModuleConfig day = cfg(DAY_NIGHT);
        // Setting the volatile fields from config every tick is what makes toggles apply without a
        // restart; each field is written on its own, so a reader on another thread may see one
        // field updated before the other.
        dayNight = day.enabled;
        // floorMod keeps a negative or oversized setting inside one day, so -1000 becomes 23000
        // and 30000 becomes 6000.
        dayTime = Math.floorMod(day.extraInt("time", 6000), 24000);
        ModuleConfig leaves = cfg(SNOWY_LEAVES);
        boolean wasSnowy = snowy;
        float wasAmount = snowAmount;
        snowy = leaves.enabled;
        // The percentage is clamped to 0.2..1.0, so 85 gives 0.85, while 5 still gives 0.2 and 150
        // gives 1.0.
        snowAmount = Math.max(0.2F, Math.min(1.0F, leaves.extraInt("amount", 85) / 100F));
        // A change in amount only counts while snow is on, and the 0.001 tolerance stops float
        // noise from scheduling a reload.
        if (wasSnowy != snowy || (snowy && Math.abs(wasAmount - snowAmount) > 0.001)) {
            // A new change re-arms the countdown, so a slider dragged over several ticks causes
            // one reload eight ticks after the last change.
            reloadIn = 8;
        }
        // The countdown still runs with no level loaded, so a reload that falls due then is
        // dropped, not deferred.
        if (reloadIn > 0 && --reloadIn == 0 && mc.level != null) {
            mc.levelExtractor.allChanged();
        }
    }

    // --- Day and night --------------------------------------------------------------------------

    public static long dayTime(long original) {
        // While the override is off, the game's own time passes through unchanged.
        if (!dayNight) {
            return original;
        }
        // Keep the original day index and replace only the time within the day.
        return Math.floorDiv(original, 24000L) * 24000L + dayTime;
    }

    public static boolean overridesTime() {
        return dayNight;
    }

    public static String clock(int time) {
        // Tick 0 is 06:00; the 24,000 ticks of a day map onto 1,440 minutes.
        int minutes = Math.floorMod(Math.round((time + 6000) * 1440F / 24000F), 1440);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // --- Snowy leaves ---------------------------------------------------------------------------

    /** Whitens a leaf tint when it stands in a cold biome, otherwise leaves it untouched. */
    public static int leafTint(int original, BlockPos pos) {
        // This runs for every tinted leaf, so cheap checks come before the biome lookup.
        if (!snowy || pos == null) {
            return original;
        }
        try {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) {
                return original;
            }
            float temperature = level.getBiome(pos).value().getBaseTemperature();
            // Only biomes strictly below COLD get snow; a temperature of exactly 0.15 keeps its
            // original tint.
            if (temperature >= COLD) {
                return original;
            }
            // Blend toward snow by the configured amount.
            return ColorUtil.lerpArgb(original | 0xFF000000, SNOW, snowAmount);
        } catch (RuntimeException | LinkageError thrown) {
            return original;
        }
    }

    // --- Mojang menu recolour hook --------------------------------------------------------------

    /** The enabled Mojang screen module config, or {@code null} while the recolour is off. */
    private static ModuleConfig mojang() {
        ModuleConfig config = cfg(MOJANG_SCREEN);
        // Returning null while disabled lets each public hook fall back to vanilla with one check.
        return config.enabled ? config : null;
    }

    /** The background colour to use instead of the vanilla one: the fully opaque midpoint of the
     *  current gradient, or {@code vanilla} while the recolour is off. */
    public static int mojangBackground(int vanilla) {
        try {
            ModuleConfig config = mojang();
            if (config == null) {
                return vanilla;
            }
            int[] gradient = mojangGradient(config);
            // The midpoint is forced opaque because the background must fully cover what lies
            // behind it.
            return ColorUtil.lerpArgb(gradient[0], gradient[1], 0.5F) | 0xFF000000;
        } catch (RuntimeException | LinkageError thrown) {
            return vanilla;
        }
    }

    public static boolean mojangFrosted() {
        try {
            ModuleConfig config = mojang();
            return config != null && config.extraBoolean("frosted", false);
        } catch (RuntimeException | LinkageError thrown) {
            return false;
        }
    }

    /** Whether the recolour is on with a colour mode other than solid. */
    public static boolean mojangUsesGradient() {
        try {
            ModuleConfig config = mojang();
            // A missing mode counts as SOLID, which keeps this in step with the default case in
            // mojangGradient.
            return config != null && !"SOLID".equals(config.extraString("colorMode.background", "SOLID"));
        } catch (RuntimeException | LinkageError thrown) {
            return false;
        }
    }

    /** The two endpoints of the Mojang screen's gradient for the configured colour mode, evaluated
     *  at the current time. Both the background and the foreground contrast decision use it. */
    public static int[] mojangGradient(ModuleConfig config) {
        Integer stored = config.textColors.get("background");
        // Stored colours may lack alpha, so every endpoint is forced opaque.
        int start = (stored == null ? CLASSIC_RED : stored) | 0xFF000000;
        int end = config.extraInt("colorEnd.background", 0xFF76C7FF) | 0xFF000000;
        // Speed is a percentage: 100 advances phase by one per second and 200 by two.
        double phase = System.currentTimeMillis() / 1000.0 * config.extraInt("colorSpeed.background", 100) / 100.0;
        return switch (config.extraString("colorMode.background", "SOLID")) {
            case "GRADIENT" -> new int[]{start, end};
            case "GRADIENT_ANIMATED", "ANIMATED" -> {
                // t swings between 0 and 1, and the two ends are swapped, so the gradient
                // ping-pongs back and forth.
                float t = (float) (0.5 + 0.5 * Math.sin(phase * 1.2));
                yield new int[]{ColorUtil.lerpArgb(start, end, t), ColorUtil.lerpArgb(end, start, t)};
            }
            // Hue completes one full turn every eight units of phase, and the second end sits 0.18
            // of a turn further along.
            case "CHROMA" -> new int[]{
                ColorUtil.hsvToArgb((float) ((phase / 8) % 1), 0.7F, 0.9F, 1),
                ColorUtil.hsvToArgb((float) (((phase / 8) + 0.18) % 1), 0.7F, 0.9F, 1)};
            // SOLID and any unknown mode give a flat gradient at the start colour.
            default -> new int[]{start, start};
        };
    }

    /** The override for the Mojang screen's foreground colour (opaque ARGB), or {@code 0} while
     *  the recolour is off. With {@code autoText} on the text is dark or light depending on the
     *  background's brightness; otherwise the configured text colour is used. */
    public static int mojangForeground() {
        try {
            ModuleConfig config = mojang();
            if (config == null) {
                return 0;
            }
            if (!config.extraBoolean("autoText", true)) {
                // A negative default of -1 is already opaque white, so the OR changes nothing for
                // it.
                return config.textColor("text", -1) | 0xFF000000;
            }
            int[] gradient = mojangGradient(config);
            // Above 0.62 relative luminance the background counts as light and gets dark text.
            return luminance(ColorUtil.lerpArgb(gradient[0], gradient[1], 0.5F)) > 0.62F
                ? 0xFF15181D : 0xFFFFFFFF;
        } catch (RuntimeException | LinkageError thrown) {
            // Zero means "no override" to callers, distinct from any opaque colour.
            return 0;
        }
    }

    private static float luminance(int argb) {
        // This uses Rec. 709 luma weights on gamma-encoded channels, which gives a value from 0 to
        // 1.
        return (0.2126F * ((argb >> 16) & 255) + 0.7152F * ((argb >> 8) & 255) + 0.0722F * (argb & 255)) / 255F;
    }
}
