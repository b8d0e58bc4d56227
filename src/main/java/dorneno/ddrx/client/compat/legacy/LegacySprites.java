package dorneno.ddrx.client.compat.legacy;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Maps {@code minecraft:} sprite ids to regions of the classic GUI textures, and back, so sprite-based
 * drawing can be replayed with the texture/region {@code blit} calls. Regions without a known sprite
 * can be given a synthetic {@code dorneno:} id.
 */
public final class LegacySprites {
    /** A region of an atlas to draw, scaled to the target rectangle. {@code sliceWidth}/{@code sliceHeight}
     *  of 0 mean a straight (non-nine-slice) blit; positive values nine-slice with {@code width}x{@code height}
     *  being the source cell. */
    public record Region(ResourceLocation texture, int u, int v, int width, int height,
            int textureWidth, int textureHeight, int sliceWidth, int sliceHeight) {
        boolean nineSliced() {
            return sliceWidth > 0 || sliceHeight > 0;
        }
    }

    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");
    private static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");
    private static final ResourceLocation RECIPE_BUTTON = new ResourceLocation("textures/gui/recipe_button.png");
    private static final ResourceLocation RECIPE_BOOK = new ResourceLocation("textures/gui/recipe_book.png");
    private static final ResourceLocation SLIDER = new ResourceLocation("textures/gui/slider.png");
    private static final ResourceLocation WORLD_SELECTION = new ResourceLocation("textures/gui/world_selection.png");
    private static final ResourceLocation ACCESSIBILITY = new ResourceLocation("textures/gui/accessibility.png");

    private static final Map<String, Region> BY_SPRITE = new HashMap<>();
    private static final Map<String, String> BY_REGION = new HashMap<>();
    private static final Map<String, Region> SYNTHETIC = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> SYNTHETIC_IDS = new ConcurrentHashMap<>();
    /**
     * This is a depth count rather than a flag, so nested begin/end pairs keep it true until the
     * outermost end.
     */
    private static int ownDraw;

    private LegacySprites() {}

    static {
        // icons.png is a 256x256 atlas; the hud icons are 9px cells.
        // Heart kinds, normal and hardcore, each with full/half and blinking variants.
        String[] heartKinds = {"", "poisoned_", "withered_"};
        // Each heart kind sits 36px after the one before, making room for four 9px cells: full,
        // half, full blinking and half blinking.
        int[] heartBase = {52, 88, 124};
        for (int k = 0; k < heartKinds.length; k++) {
            for (int hardcore = 0; hardcore < 2; hardcore++) {
                String prefix = "hud/heart/" + heartKinds[k] + (hardcore == 1 ? "hardcore_" : "");
                // Hardcore hearts use the row 45px below the normal ones and keep the same
                // columns.
                int v = hardcore == 1 ? 45 : 0;
                icon(prefix + "full", heartBase[k], v);
                icon(prefix + "half", heartBase[k] + 9, v);
                icon(prefix + "full_blinking", heartBase[k] + 18, v);
                icon(prefix + "half_blinking", heartBase[k] + 27, v);
            }
        }
        for (int hardcore = 0; hardcore < 2; hardcore++) {
            String h = hardcore == 1 ? "hardcore_" : "";
            int v = hardcore == 1 ? 45 : 0;
            // Empty heart container and its blinking variant.
            icon("hud/heart/container" + (hardcore == 1 ? "_hardcore" : ""), 16, v);
            icon("hud/heart/container" + (hardcore == 1 ? "_hardcore" : "") + "_blinking", 25, v);
            icon("hud/heart/absorbing_" + h + "full", 160, v);
            icon("hud/heart/absorbing_" + h + "half", 169, v);
            icon("hud/heart/frozen_" + h + "full", 178, v);
            icon("hud/heart/frozen_" + h + "half", 187, v);
        }
        icon("hud/heart/vehicle_container", 52, 9);
        icon("hud/heart/vehicle_full", 88, 9);
        icon("hud/heart/vehicle_half", 97, 9);
        // Food, armor and air cells.
        icon("hud/food_empty", 16, 27);
        icon("hud/food_full", 52, 27);
        icon("hud/food_half", 61, 27);
        // The empty hunger cell sits at column 133, apart from the full and half hunger cells at
        // 88 and 97.
        icon("hud/food_empty_hunger", 133, 27);
        icon("hud/food_full_hunger", 88, 27);
        icon("hud/food_half_hunger", 97, 27);
        icon("hud/armor_empty", 16, 9);
        icon("hud/armor_half", 25, 9);
        icon("hud/armor_full", 34, 9);
        icon("hud/air", 16, 18);
        icon("hud/air_bursting", 25, 18);
        // One-off hud surfaces.
        put("hud/crosshair", ICONS, 0, 0, 15, 15, 256, 256);
        put("hud/experience_bar_background", ICONS, 0, 64, 182, 5, 256, 256);
        put("hud/experience_bar_progress", ICONS, 0, 69, 182, 5, 256, 256);
        put("hud/hotbar", WIDGETS, 0, 0, 182, 22, 256, 256);
        put("hud/hotbar_selection", WIDGETS, 0, 22, 24, 23, 256, 256);
        put("hud/hotbar_offhand_left", WIDGETS, 24, 22, 29, 24, 256, 256);
        put("hud/hotbar_offhand_right", WIDGETS, 53, 22, 29, 24, 256, 256);
        // Buttons: 200x20 strips on widgets.png, nine-sliced with 20x4 borders.
        nine("widget/button_disabled", WIDGETS, 0, 46, 200, 20, 20, 4);
        nine("widget/button", WIDGETS, 0, 66, 200, 20, 20, 4);
        nine("widget/button_highlighted", WIDGETS, 0, 86, 200, 20, 20, 4);
        // Slider track and handle, the same strip layout on slider.png.
        nine("widget/slider", SLIDER, 0, 0, 200, 20, 20, 4);
        nine("widget/slider_highlighted", SLIDER, 0, 20, 200, 20, 20, 4);
        nine("widget/slider_handle", SLIDER, 0, 40, 200, 20, 20, 4);
        nine("widget/slider_handle_highlighted", SLIDER, 0, 60, 200, 20, 20, 4);
        put("icon/language", WIDGETS, 4, 110, 12, 12, 256, 256);
        // accessibility.png is a 32x64 texture.
        put("icon/accessibility", ACCESSIBILITY, 4, 4, 12, 12, 32, 64);

        // Recipe book button, page arrows, tabs and slots.
        put("recipe_book/button", RECIPE_BUTTON, 0, 0, 20, 18, 256, 256);
        put("recipe_book/button_highlighted", RECIPE_BUTTON, 0, 19, 20, 18, 256, 256);
        put("recipe_book/page_forward", RECIPE_BOOK, 1, 208, 12, 17, 256, 256);
        put("recipe_book/page_forward_highlighted", RECIPE_BOOK, 1, 226, 12, 17, 256, 256);
        put("recipe_book/page_backward", RECIPE_BOOK, 14, 208, 12, 17, 256, 256);
        put("recipe_book/page_backward_highlighted", RECIPE_BOOK, 14, 226, 12, 17, 256, 256);
        put("recipe_book/tab", RECIPE_BOOK, 153, 2, 35, 27, 256, 256);
        put("recipe_book/tab_selected", RECIPE_BOOK, 188, 2, 35, 27, 256, 256);
        put("recipe_book/slot_craftable", RECIPE_BOOK, 29, 206, 25, 25, 256, 256);
        put("recipe_book/slot_uncraftable", RECIPE_BOOK, 54, 206, 25, 25, 256, 256);
        put("recipe_book/slot_many_craftable", RECIPE_BOOK, 29, 231, 25, 25, 256, 256);
        put("recipe_book/slot_many_uncraftable", RECIPE_BOOK, 54, 231, 25, 25, 256, 256);
        // Filter toggle per family and state; highlighted states sit 18px below.
        String[] filters = {"filter_", "furnace_filter_"};
        int[] filterV = {41, 182};
        for (int f = 0; f < 2; f++) {
            put("recipe_book/" + filters[f] + "disabled", RECIPE_BOOK, 152, filterV[f], 26, 16, 256, 256);
            put("recipe_book/" + filters[f] + "enabled", RECIPE_BOOK, 180, filterV[f], 26, 16, 256, 256);
            put("recipe_book/" + filters[f] + "disabled_highlighted", RECIPE_BOOK, 152, filterV[f] + 18, 26, 16, 256, 256);
            put("recipe_book/" + filters[f] + "enabled_highlighted", RECIPE_BOOK, 180, filterV[f] + 18, 26, 16, 256, 256);
        }
        String[] overlays = {"crafting_overlay", "furnace_overlay"};
        int[] overlayV = {78, 130};
        for (int o = 0; o < 2; o++) {
            put("recipe_book/" + overlays[o], RECIPE_BOOK, 152, overlayV[o], 24, 24, 256, 256);
            put("recipe_book/" + overlays[o] + "_highlighted", RECIPE_BOOK, 152, overlayV[o] + 26, 24, 24, 256, 256);
            put("recipe_book/" + overlays[o] + "_disabled", RECIPE_BOOK, 178, overlayV[o], 24, 24, 256, 256);
            put("recipe_book/" + overlays[o] + "_disabled_highlighted", RECIPE_BOOK, 178, overlayV[o] + 26, 24, 24, 256, 256);
        }
        // This is the only nine-sliced region on a 32x32 source cell, with 4px borders on every
        // side.
        add("recipe_book/overlay_recipe", new Region(RECIPE_BOOK, 82, 208, 32, 32, 256, 256, 4, 4));

        // World list row buttons, 32px cells; highlighted states sit 32px below.
        put("world_list/join", WORLD_SELECTION, 0, 0, 32, 32, 256, 256);
        put("world_list/join_highlighted", WORLD_SELECTION, 0, 32, 32, 32, 256, 256);
        put("world_list/warning", WORLD_SELECTION, 64, 0, 32, 32, 256, 256);
        put("world_list/warning_highlighted", WORLD_SELECTION, 64, 32, 32, 32, 256, 256);
        put("world_list/error", WORLD_SELECTION, 96, 0, 32, 32, 256, 256);
        put("world_list/error_highlighted", WORLD_SELECTION, 96, 32, 32, 32, 256, 256);
    }

    private static void icon(String sprite, int u, int v) {
        put(sprite, ICONS, u, v, 9, 9, 256, 256);
    }

    private static void put(String sprite, ResourceLocation texture, int u, int v, int w, int h,
            int tw, int th) {
        add(sprite, new Region(texture, u, v, w, h, tw, th, 0, 0));
    }

    private static void nine(String sprite, ResourceLocation texture, int u, int v, int w, int h,
            int sw, int sh) {
        // Nine-sliced regions always take a 256x256 texture size, so this helper fits only strips
        // on full-size atlases.
        add(sprite, new Region(texture, u, v, w, h, 256, 256, sw, sh));
    }

    private static void add(String sprite, Region region) {
        BY_SPRITE.put("minecraft:" + sprite, region);
        // When two sprites share one region, the reverse lookup keeps the sprite declared first,
        // so the order of declarations above decides which id comes back.
        BY_REGION.putIfAbsent(key(region.texture(), region.u(), region.v(), region.width(),
                region.height()), sprite);
    }

    private static String key(ResourceLocation texture, int u, int v, int w, int h) {
        // For example, a texture "minecraft:textures/gui/widgets.png" at 0,66 with size 200x20
        // gives the key "minecraft:textures/gui/widgets.png|0|66|200|20". The texture size is not
        // part of the key.
        return texture + "|" + u + "|" + v + "|" + w + "|" + h;
    }

    /** The region behind a sprite id — the known {@code minecraft:} map or a synthetic dorneno one. */
    public static Region region(ResourceLocation sprite) {
        if (sprite == null) {
            return null;
        }
        Region known = BY_SPRITE.get(sprite.toString());
        // Declared sprites come before synthetic ones, though the two cannot clash because
        // synthetic ids live under the dorneno namespace.
        return known != null ? known : SYNTHETIC.get(sprite.toString());
    }

    /** The sprite id for a region: the known sprite if one is declared, otherwise a synthetic dorneno
     *  id. Re-declaring the same region reuses the same id. */
    public static ResourceLocation fromRegion(ResourceLocation texture, int u, int v, int w, int h,
            int tw, int th) {
        String k = key(texture, u, v, w, h);
        String known = BY_REGION.get(k);
        if (known != null) {
            // Known keys hold only the path, so the id parses into the minecraft namespace and
            // round-trips through the map, which stores the "minecraft:" prefix.
            return new ResourceLocation(known);
        }
        return SYNTHETIC_IDS.computeIfAbsent(k, ignored -> {
            // The number is the count of synthetic ids so far, taken before this one is stored,
            // which makes ids 0, 1, 2 and so on. The texture size given on first sight of a region
            // is the one kept.
            ResourceLocation id = new ResourceLocation("dorneno",
                    "legacy_region/" + SYNTHETIC_IDS.size());
            SYNTHETIC.put(id.toString(), new Region(texture, u, v, w, h, tw, th, 0, 0));
            return id;
        });
    }

    /** Copy the sprite's region out of its texture into a new {@link NativeImage}. The region is
     *  scaled by the loaded texture's width over the declared texture width, so larger textures
     *  are sampled at their own resolution. Null if the sprite is unknown or the texture is absent
     *  or unreadable. */
    public static NativeImage readImage(ResourceLocation sprite) {
        Region r = region(sprite);
        if (r == null) {
            return null;
        }
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(r.texture());
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream stream = resource.get().m_215507_();
                NativeImage atlas = NativeImage.m_85058_(stream)) {
            // This is integer division clamped to at least 1. For example, a 512px texture
            // declared as 256 gives a scale of 2, while a 384px one rounds down to 1.
            int scale = Math.max(1, atlas.m_84982_() / r.textureWidth());
            int w = r.width() * scale;
            int h = r.height() * scale;
            NativeImage out = new NativeImage(w, h, true);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sx = r.u() * scale + x, sy = r.v() * scale + y;
                    out.m_84988_(x, y,
                            sx < atlas.m_84982_() && sy < atlas.m_85084_() ? atlas.m_84985_(sx, sy) : 0);
                }
            }
            return out;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The declared sprite for a region, or null if it is undeclared. */
    public static ResourceLocation knownSprite(ResourceLocation texture, int u, int v, int w, int h) {
        String known = BY_REGION.get(key(texture, u, v, w, h));
        return known == null ? null : new ResourceLocation(known);
    }

    /** True while {@link #blit} is drawing, so callers can tell its own draws apart. */
    public static boolean ownDraw() {
        return ownDraw > 0;
    }

    public static void beginOwnDraw() {
        ownDraw++;
    }

    public static void endOwnDraw() {
        // The count is clamped at zero, so an end call without a matching begin does not leave
        // later begin calls unbalanced.
        ownDraw = Math.max(0, ownDraw - 1);
    }

    /** Draw a declared sprite into the given rectangle, returning whether it was drawn. Unknown
     *  sprites and empty rectangles draw nothing. */
    public static boolean blit(GuiGraphics g, ResourceLocation sprite, int x, int y, int width, int height) {
        Region r = region(sprite);
        if (r == null || width <= 0 || height <= 0) {
            return false;
        }
        beginOwnDraw();
        try {
            draw(g, r, x, y, width, height);
        } finally {
            endOwnDraw();
        }
        return true;
    }

    private static void draw(GuiGraphics g, Region r, int x, int y, int width, int height) {
        if (r.nineSliced()) {
            g.m_280027_(r.texture(), x, y, width, height, r.sliceWidth(), r.sliceHeight(),
                    r.width(), r.height(), r.u(), r.v());
        } else if (width == r.width() && height == r.height()) {
            g.m_280163_(r.texture(), x, y, r.u(), r.v(), r.width(), r.height(),
                    r.textureWidth(), r.textureHeight());
        } else {
            g.m_280411_(r.texture(), x, y, width, height, r.u(), r.v(), r.width(), r.height(),
                    r.textureWidth(), r.textureHeight());
        }
    }
}
