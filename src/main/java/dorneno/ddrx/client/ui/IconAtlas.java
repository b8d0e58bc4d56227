package dorneno.ddrx.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import dorneno.ddrx.DorneNo;

/**
 * Packed, tinted icon atlas. Each page is one horizontal strip of icon cells at a fixed pixel size,
 * and {@code clean/atlas.json} lists the icon names in cell order plus the smallest and largest page.
 * If the atlas is missing or anything throws, the atlas is disabled for the session and callers fall
 * back to the pixel icons.
 */
public final class IconAtlas {

    /** Where the bitmap pages and their JSON index live in the mod's asset tree. */
    private static final String DIR = "textures/gui/icons/clean/";
    private static final Identifier META = DorneNo.id(DIR + "atlas.json");

    /** Icon name to slot in the packed page, loaded from atlas.json and cached for the session. */
    private static Map<String, Integer> index;
    /**
     * Number of icon cells in a page strip; the blit uses it as the texture width, so it must
     * match the icons array length.
     */
    private static int count;
    /**
     * Clamp bounds for the page pixel size; overwritten from atlas.json, and the defaults apply
     * only before a successful load.
     */
    private static int minPx = 8, maxPx = 64;
    private static boolean failed;

    private IconAtlas() {
    }

    /**
     * Loads the JSON index once per session, or returns null after the first failure. A missing JSON
     * also trips the fail-open, once.
     */
    private static Map<String, Integer> index() {
        // Returns null on every call after a failure, so a missing index is looked up only once.
        if (index != null || failed) return index;
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(META);
            if (resource.isEmpty()) {
                fail(null);
                return null;
            }
            Map<String, Integer> parsed = new HashMap<>();
            try (Reader reader = resource.get().openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Slot is the icon's position in the JSON array, which is its cell column in every
                // page.
                int slot = 0;
                for (JsonElement name : root.getAsJsonArray("icons")) parsed.put(name.getAsString(), slot++);
                count = slot;
                minPx = root.get("min").getAsInt();
                maxPx = root.get("max").getAsInt();
            }
            // Publishing only after count, min and max are read means a partial parse never leaves
            // a usable index.
            index = parsed; // only after a complete parse
            return index;
        } catch (Exception | LinkageError error) {
            fail(error);
            return null;
        }
    }

    /**
     * Draws one icon cell: the page closest to the device pixel size, scaled into {@code size} gui px.
     * A {@code size<=0} or a zero-alpha tint draws nothing.
     *
     * @return true if drawn; false to make the caller fall back to the pixel icons
     */
    public static boolean draw(GuiGraphicsExtractor gfx, String name, int x, int y, int size, int argb) {
        if (failed || size <= 0 || (argb >>> 24) == 0) return false;
        Map<String, Integer> icons = index();
        if (icons == null) return false;
        Integer slot = icons.get(name);
        if (slot == null) return false; // not in the baked set: fall back rather than blit a wrong cell
        double scale;
        try {
            // The GUI scale picks the page; 2x is assumed when the window can't report it
            scale = Minecraft.getInstance().getWindow().getGuiScale();
        } catch (RuntimeException error) {
            scale = 2.0;
        }
        // Device pixels picked as gui size times GUI scale, never below 1x, then clamped to the
        // atlas range; size 12 at scale 3 asks for the 36 px page.
        int px = Math.max(minPx, Math.min(maxPx, (int) Math.round(size * Math.max(1.0, scale))));
        // Assumes an atlas_<px>.png exists for every clamped value between min and max.
        Identifier atlas = DorneNo.id(DIR + "atlas_" + px + ".png");
        // Scales the px-sized cell back down to size gui px; size 12 on the 36 px page gives k =
        // 1/3.
        float k = (float) size / px;
        try {
            gfx.pose().pushMatrix();
            try {
                gfx.pose().translate(x, y);
                gfx.pose().scale(k, k);
                // Source u is slot * px and the page is px * count wide, so slot 2 on the 24 px
                // page samples columns 48 to 71.
                gfx.blit(RenderPipelines.GUI_TEXTURED, atlas, 0, 0, slot * px, 0f, px, px, px, px, px * count, px, argb);
            } finally {
                // Popped in finally so a throwing blit can't leave the pose stack unbalanced.
                gfx.pose().popMatrix();
            }
            return true;
        } catch (RuntimeException | LinkageError error) {
            fail(error);
            return false;
        }
    }

    /**
     * Disables the atlas for the session. Logged at warning level, but only once per session, so it
     * can't flood.
     */
    private static void fail(Throwable error) {
        // The first failure wins; later errors are dropped so the log carries one warning per
        // session.
        if (failed) return;
        failed = true;
        if (error == null) {
            // Missing index, not a throw: message-only warning naming the resource
            DorneNo.LOGGER.warn("[DorneNo] Icon atlas missing ({}); using pixel icons", META);
        } else {
            DorneNo.LOGGER.warn("[DorneNo] Icon atlas unavailable; using pixel icons", error);
        }
    }
}
