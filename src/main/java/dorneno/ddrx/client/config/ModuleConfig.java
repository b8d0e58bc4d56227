package dorneno.ddrx.client.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

import dorneno.ddrx.client.render.ColorUtil;

public final class ModuleConfig {
    public boolean enabled = false;
    public float x = 0.02f;
    public float y = 0.02f;
    public float scale = 1.0f;
    /** The size the layout was placed at, in screen pixels; 0 means "not recorded yet". */
    public int placedW;
    public int placedH;
    /** Per-overlay frosted theme. */
    public UiTheme frostedTheme = UiTheme.CLEAR;
    /**
     * Set once the player picks this overlay's frosted style explicitly; overlays without it
     * are reset to {@link UiTheme#CLEAR} by the overlay-defaults migration.
     */
    public boolean frostedThemeChosen;
    public BackgroundMode backgroundMode = BackgroundMode.STYLE_DEFAULT;
    public int customBackgroundColor = 0xAA101014;
    public int gradientEndColor = 0xAA2A3340;
    public boolean gradientHorizontal = false;
    public boolean outlineEnabled = true;
    public int outlineColor = 0x40FFFFFF;
    public float outlineThickness = 1.0f;
    public boolean textShadow = true;
    public float shadowDepth = 0.8f;
    public RenderStyle renderStyle = RenderStyle.NORMAL;
    public Map<String, Integer> textColors = new LinkedHashMap<>();
    public JsonObject extra = new JsonObject();

    public int textColor(String key, int fallback) {
        Integer v = textColors.get(key);
        int base = v != null ? v : fallback;
        // The mode is stored in extra under "colorMode." + key; a missing entry means a plain
        // colour.
        String mode = extraString("colorMode." + key, "SOLID");
        if ("SOLID".equals(mode)) return base;
        // Evaluated per frame, so animated colours move while solid ones stay cheap.
        // Speed is a percentage (100 = base cycle); the divisor keeps 100% comfortably slow.
        double phase = (System.nanoTime() / 1.0e9) * extraInt("colorSpeed." + key, 100) / 100.0 / 3.5;
        if ("CHROMA".equals(mode)) {
            // Keeps only the fractional part, so hue stays in [0, 1) as time grows.
            float hue = (float) (phase - Math.floor(phase));
            // Takes alpha from the base colour; the unsigned shift keeps the alpha byte positive.
            return ColorUtil.hsvToArgb(hue, 0.7f, 1.0f, (base >>> 24) / 255f);
        }
        if ("ANIMATED".equals(mode)) {
            // Maps the sine onto [0, 1], so the colour swings between base and end colour.
            float t = (float) (0.5 + 0.5 * Math.sin(phase * Math.PI * 2.0));
            return ColorUtil.lerpArgb(base, extraInt("colorEnd." + key, 0xFF76C7FF), t);
        }
        // An unknown mode string shows the base colour.
        return base;
    }

    public void setTextColor(String key, int argb) {
        textColors.put(key, argb);
    }

    public void clearTextColor(String key) {
        textColors.remove(key);
    }

    public String extraString(String key, String fallback) {
        // Throws if the stored element is not a primitive of the right kind.
        return extra.has(key) ? extra.get(key).getAsString() : fallback;
    }

    public int extraInt(String key, int fallback) {
        return extra.has(key) ? extra.get(key).getAsInt() : fallback;
    }

    public boolean extraBoolean(String key, boolean fallback) {
        return extra.has(key) ? extra.get(key).getAsBoolean() : fallback;
    }

    public void setExtra(String key, String value) {
        extra.add(key, new JsonPrimitive(value));
    }

    public void setExtra(String key, int value) {
        extra.add(key, new JsonPrimitive(value));
    }

    public void setExtra(String key, boolean value) {
        extra.add(key, new JsonPrimitive(value));
    }
}
