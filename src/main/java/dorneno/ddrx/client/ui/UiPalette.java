package dorneno.ddrx.client.ui;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.UiTheme;

/**
 * Colour tokens for window chrome, module rows and controls across the themes
 * (see {@link UiTheme}). Most accessors return one value for light appearances and
 * another for dark ones; per-feature colour logic stays at call sites built on top of
 * these tokens.
 */
public final class UiPalette {

    private UiPalette() {
    }

    // The effective theme, read from the persisted config.
    public static UiTheme theme() {
        return UiTheme.orDefault(ConfigManager.get().uiTheme);
    }

    /** Whether the effective {@link #theme()} renders as a light appearance — {@code LIGHT}
     *  always, {@code CUSTOM} when the chosen panel colour is opaque enough and bright.
     *  Every chrome token below + {@link #adaptText} branch on this. */
    public static boolean light() {
        // All chrome tokens call this on every request, so a config change takes effect without
        // any caching step.
        UiTheme theme = theme();
        if (theme == UiTheme.LIGHT) {
            return true;
        }
        if (theme == UiTheme.CUSTOM) {
            int c = ConfigManager.get().uiThemeCustomColor;
            // Top byte of the custom colour read as a 0–1 strength. >>> keeps the result
            // non-negative even when the sign bit is set.
            float strength = ((c >>> 24) & 0xff) / 255f;
            // Rec. 709 luma weights on the 0–255 channels, divided by 255 to give a 0–1 value.
            float luma = (0.2126f * ((c >> 16) & 0xff) + 0.7152f * ((c >> 8) & 0xff)
                    + 0.0722f * (c & 0xff)) / 255f;
            // A bright but mostly transparent custom colour still counts as dark. For example,
            // white at alpha 0x40 gives strength 0.25, which is below 0.35.
            return strength >= 0.35f && luma > 0.62f;
        }
        return false;
    }

    /** Primary ink — titles, key values. dark {@code 0xFFFFFFFF} / light
     *  {@code 0xFF161B24}. */
    public static int text() {
        return light() ? 0xFF161B24 : 0xFFFFFFFF;
    }

    /** Supporting ink. */
    public static int textSecondary() {
        return light() ? 0xFF3C4656 : 0xFFB9C2CF;
    }

    /** De-emphasised ink — hints, secondary info. */
    public static int textMuted() {
        return light() ? 0xFF5F6978 : 0xFF9AA3AE;
    }

    /** Default row/control label colour. dark {@code 0xFFE3E8EF} /
     *  clear {@code 0xFFF4F7FB} / light = {@link #textSecondary}. */
    public static int label() {
        if (light()) {
            return textSecondary();
        }
        // The CLEAR theme is checked only after light() returns false, so a light appearance
        // always takes the secondary ink.
        return theme() == UiTheme.CLEAR ? 0xFFF4F7FB : 0xFFE3E8EF;
    }

    /** Whether {@link #label()} is drawn with a drop shadow: only for dark appearances. */
    public static boolean labelShadow() {
        return !light();
    }

    /** Chrome title — module names, window/page headings. dark {@code 0xFFE7EBF0} /
     *  light {@code 0xFF10141B}. */
    public static int title() {
        return light() ? 0xFF10141B : 0xFFE7EBF0;
    }

    /** Standard text drop-shadow flag for chrome labels: on whenever ink is light-on-dark,
     *  off for light appearances. */
    public static boolean textShadow() {
        return !light();
    }

    /** Remap a configured text ARGB so it stays legible for the active appearance.
     *  Identity in dark appearances. */
    public static int adaptText(int argb) {
        if (!light()) {
            return argb;
        }
        return adaptTextForLight(argb);
    }

    /** Light-mode mapping: keep dark colours as they are, darken a light saturated one, and
     *  map a light neutral one onto the ink ramp. */
    public static int adaptTextForLight(int argb) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Spread is max channel minus min channel, a cheap measure of saturation. Grey 0x808080
        // gives 0, and pure red gives 255.
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        float lum = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
        if (spread >= 48) {
            if (lum < 0.45f) {
                return argb;                       // deep saturated colour: legible as-is
            }
            // Light but saturated: keep the hue, just pull it down so it has contrast.
            return (a << 24) | (scale(r, 0.62f) << 16) | (scale(g, 0.62f) << 8) | scale(b, 0.62f);
        }
        // Neutral: keep dark ones, swap light ones to the ink ramp by their brightness.
        float luma = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
        if (luma < 0.45f) {
            return argb;
        }
        // The ink tokens themselves sit at or below 0.45 luma, so mapping a colour again returns
        // it unchanged.
        int base = luma > 0.85f ? 0xFF161B24 : luma > 0.60f ? 0xFF3C4656 : 0xFF5F6978;
        // Only the colour is replaced. The caller's alpha is kept so faded text stays faded.
        return (a << 24) | (base & 0xFFFFFF);
    }

    /** Remap an icon slot colour with the same rule as {@link #adaptText}. */
    public static int icon(int argb) {
        return adaptText(argb);
    }

    /** Scrollbar thumb over the body track: white glass in dark appearances, a dark
     *  translucent tint in light ones. */
    public static int scrollThumb() {
        return light() ? 0x4A0A1428 : 0x60FFFFFF;
    }

    /** Scroll-gutter track (same buckets as {@link #scrollThumb}). */
    public static int track() {
        return light() ? 0x2E0A1020 : 0x40FFFFFF;
    }

    private static int scale(int c, float f) {
        return Math.max(0, Math.min(255, Math.round(c * f)));
    }

    // ---- Menu backdrop ---------------------------------------------------------

    /** Packed backdrop {@code params} for the full-screen scrim behind menus. */
    public static int backdropParams() {
        return light() ? 0xFFAC8A50 : 0xFFAA6C60;
    }

    // ---- Module surface blur -------------------------------------------------

    /** Packed {@code params} for a module's blurred surround; the same for every theme. */
    public static int moduleBackdropParams() {
        return 0xFFAC7C46;
    }

    /** Top-highlight brightness for the module backdrop. */
    public static int moduleBackdropSheen() {
        return 0x88;
    }

    /** ARGB readability tint composited over the module's blur surface. */
    public static int moduleFrostedTint() {
        return 0x46D0D9E6;
    }

    public static int moduleFrostedTint(ModuleConfig cfg) {
        if (cfg != null && UiTheme.orDefault(cfg.frostedTheme) == UiTheme.CLEAR) {
            return 0x0CFFFFFF;
        }
        return isLightModule(cfg) ? 0x9AF3F6FA : moduleFrostedTint();
    }

    public static boolean isLightModule(ModuleConfig cfg) {
        return cfg != null && UiTheme.orDefault(cfg.frostedTheme) == UiTheme.LIGHT;
    }

    // Fill used for a module surface when the frosted blur is not available.
    public static int moduleFrostedFallback() {
        return 0xA8303845;
    }

    public static int moduleFrostedFallback(ModuleConfig cfg) {
        return isLightModule(cfg) ? 0xE6EEF2F7 : moduleFrostedFallback();
    }

    /** Upper rim of a module's glass surface. */
    public static int moduleGlassRimTop() {
        return 0x5CFFFFFF;
    }

    /** Calmer lower rim of a module's glass surface. */
    public static int moduleGlassRimBottom() {
        return 0x14FFFFFF;
    }

    /** Barely-there top glass sheen. */
    public static int moduleGlassSheen() {
        return 0x1EFFFFFF;
    }

    /** Top-sheen brightness composited over the frosted backdrop. */
    public static int backdropSheenBrightness() {
        return light() ? 0x9C : 0x7C;
    }

    // ---- Adaptive glass material (theme- and alpha-aware) ----------------------

    /** Glass body to draw for a surface whose fill is {@code fill}.
     *  <ul>
     *  <li><b>Fully transparent fill</b> → {@code 0}.</li>
     *  <li><b>Saturated fill</b> → a same-hue body; in light appearances a dark saturated
     *      fill is lightened towards white instead.</li>
     *  <li><b>Neutral fill, blurred, Clear theme</b> → a barely-there cool veil.</li>
     *  <li><b>Neutral fill, blurred, Custom theme</b> → a veil in the chosen custom colour.</li>
     *  <li><b>Otherwise</b> → a light or dark neutral body whose shade follows the fill's
     *      brightness.</li>
     *  </ul> */
    public static int glassTint(int fill, boolean blurred) {
        int a = fill >>> 24;
        if (a == 0) {
            return 0;                                  // fully transparent → no glass
        }
        int r = (fill >> 16) & 0xFF;
        int g = (fill >> 8) & 0xFF;
        int b = fill & 0xFF;
        float inAlpha = a / 255f;
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        // Surfaces not drawn over a blur have nothing behind them to carry them, so their opacity
        // is raised by up to 0.22.
        float boost = blurred ? 0f : 0.22f;            // extra lift when not drawn over a blur
        float luma = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;

        // Saturated fill: keep its hue.
        if (spread >= 32) {
            // Hued bodies stay between 0.58 and 0.92 alpha regardless of input alpha before the
            // boost is added. For example, input alpha 0.5 with no blur gives max(0.58, 0.41) plus
            // 0.11, which is 0.69.
            float alpha = Math.min(0.92f, Math.max(0.58f, inAlpha * 0.82f) + boost * 0.5f);
            if (light() && luma < 0.35f) {
                // Moves each channel 60% of the way toward 255. For example, r of 40 becomes 169.
                return argb(clamp01(0.55f + boost), lerp(r, 255, 0.60f), lerp(g, 255, 0.60f), lerp(b, 255, 0.60f));
            }
            return argb(alpha, r, g, b);
        }

        // Maps luma from 0.05 to 0.27 onto 0 to 1. Darker fills clamp to 0 and brighter fills to
        // 1, so shade only varies across that band.
        float elevation = clamp01((luma - 0.05f) / 0.22f);
        UiTheme theme = theme();
        // Clear keeps only a barely-there veil over the blur.
        if (blurred && theme == UiTheme.CLEAR) {
            // Even a fully opaque, bright fill stays at about 0.135 alpha here.
            return argb(clamp01(0.03f + 0.07f * inAlpha * (0.5f + elevation)), 220, 228, 240);
        }
        // Custom keeps the user's chosen colour, with its own alpha as strength.
        if (blurred && theme == UiTheme.CUSTOM) {
            int c = ConfigManager.get().uiThemeCustomColor;
            float strength = ((c >>> 24) & 0xFF) / 255f;
            // Custom colour alpha of 0 leaves only the elevation term, so the veil is at most 0.06
            // alpha.
            float alpha = clamp01(strength * (0.55f + 0.45f * inAlpha) + 0.06f * elevation);
            return argb(alpha, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF);
        }
        if (light()) {
            int cr = lerp(252, 226, elevation);
            int cg = lerp(253, 232, elevation);
            int cb = lerp(255, 242, elevation);
            float alpha = clamp01((blurred ? 0.09f + 0.14f * inAlpha : 0.40f + 0.30f * inAlpha) + boost);
            return argb(alpha, cr, cg, cb);
        }
        int cr = lerp(12, 64, elevation);
        int cg = lerp(15, 72, elevation);
        int cb = lerp(21, 88, elevation);
        float alpha = clamp01((blurred ? 0.14f + 0.24f * inAlpha : 0.30f + 0.34f * inAlpha) + boost);
        return argb(alpha, cr, cg, cb);
    }

    /** Glass hairline for a surface: a saturated, non-transparent border keeps its colour
     *  with its alpha clamped, while any other border is replaced by a faint rim. */
    public static int glassBorder(int border) {
        int r = (border >> 16) & 0xFF;
        int g = (border >> 8) & 0xFF;
        int b = border & 0xFF;
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        if (spread >= 48 && (border >>> 24) > 0) {
            // Keeps a saturated border's colour but clamps its alpha to the range 0x60–0xB0.
            return (Math.min(0xB0, Math.max(0x60, border >>> 24)) << 24) | (border & 0xFFFFFF);
        }
        return light() ? 0xB8FFFFFF : 0x2AFFFFFF;
    }

    /** Very faint outer line outside the bordered surface. */
    public static int glassOuterLine() {
        return light() ? 0x220A1428 : 0x59000000;
    }

    /** Inner glass rim ({@code {top, bottom}}), so the surface feels bevelled rather than
     *  painted. */
    public static int[] glassRim(int border) {
        int r = (border >> 16) & 0xFF;
        int g = (border >> 8) & 0xFF;
        int b = border & 0xFF;
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        if (spread >= 48 && (border >>> 24) > 0) {
            // Saturated border: a same-hue double contour with fading opacity.
            int rgb = border & 0xFFFFFF;
            // The same hue is used at alpha 0xD8 for the top rim and 0x60 for the bottom rim. The
            // caller's alpha is discarded.
            return new int[]{0xD8000000 | rgb, 0x60000000 | rgb};
        }
        return light()
                ? new int[]{0xF2FFFFFF, 0x80FFFFFF}
                : new int[]{0x5CFFFFFF, 0x12FFFFFF};
    }

    /** Faint inner highlight line. */
    public static int glassInnerHighlight() {
        return light() ? 0x66FFFFFF : 0x14FFFFFF;
    }

    /** Contact shadow kept below the surface. */
    public static int glassContactShadow() {
        return light() ? 0x200A1428 : 0x3A000000;
    }

    /** Diffuse outside shadow for a glass shell. */
    public static int glassShadow() {
        return light() ? 0x2A0A1428 : 0x70000000;
    }

    /** Full-screen menu dim. */
    public static int menuDim() {
        return light() ? 0x2AF4F6FA : 0x52000000;
    }

    private static int argb(float alpha, int r, int g, int b) {
        // r, g and b are shifted in without masking, so callers must pass values from 0 to 255.
        // The lerp results here always stay inside that range.
        return (Math.round(clamp01(alpha) * 255.0f) << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lerp(int a, int b, float t) {
        // Rounds to the nearest integer, and t is not clamped. Every caller in this class passes t
        // within 0 to 1.
        return Math.round(a + (b - a) * t);
    }

    private static float clamp01(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

}
