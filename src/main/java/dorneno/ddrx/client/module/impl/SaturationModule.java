package dorneno.ddrx.client.module.impl;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

/**
 * Draws saturation as gold outlines around hunger icons and previews held-food gains. Icons are 9
 * px wide on an 8 px stride, and each icon covers 2 points.
 */
public final class SaturationModule extends OverlayModule {

    private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");
    private static final Identifier FOOD_HALF = Identifier.withDefaultNamespace("hud/food_half");
    private static final Identifier FOOD_FULL_HUNGER = Identifier.withDefaultNamespace("hud/food_full_hunger");
    private static final Identifier FOOD_HALF_HUNGER = Identifier.withDefaultNamespace("hud/food_half_hunger");

    private static final int ICON = 9;
    private static final int STRIDE = 8;
    private static final int GOLD = ARGB.color(255, 218, 165, 32);
    private static final int GREEN = ARGB.color(255, 92, 214, 108);
    private static final int[] NONE = new int[0];

    /**
     * Outline pixels are packed as (x+1)<<8 | (y+1), offset by one so the ring around the 9x9
     * grid, at -1..9, stays non-negative.
     */
    private static int[] fullOutline = NONE;
    private static int[] halfOutline = NONE;
    private static boolean outlinesLoaded;

    public SaturationModule() {
        super("saturation");
    }

    /**
     * Forces the outlines to be re-traced on next use, so they follow resource reloads.
     */
    public static void clearOutlineCache() {
        outlinesLoaded = false;
        fullOutline = NONE;
        halfOutline = NONE;
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public boolean showsDetailPreview() {
        return true;
    }

    @Override
    public Component displayName() {
        return Component.literal("Saturation");
    }

    @Override
    public Component description() {
        return Component.literal(
                "Yellow outlines on hunger icons, a held-food preview, and hunger/saturation icons on food tooltips.");
    }

    @Override
    public ModuleSize measure(Font f, ModuleConfig c) {
        return new ModuleSize(90, 12);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
        // The preview draws right-aligned from x+90 using a fixed value of 12, which shows six
        // hunger icons with their saturation outlines.
        drawHungerRow(g, x + 90, y, 12, 0xFFFFFFFF, false);
        drawSaturationOutlines(g, x + 90, y, 12.0f, 255);
    }

    public static void drawHud(GuiGraphicsExtractor g, int right, int y, Player player) {
        float currentSat = player.getFoodData().getSaturationLevel();
        int currentHunger = player.getFoodData().getFoodLevel();
        FoodPreview preview = previewOf(player);

        drawSaturationOutlines(g, right, y, currentSat, 255);
        if (preview == null) {
            return;
        }

        float wave = pulse();
        if (preview.afterSaturation > currentSat) {
            drawSaturationGain(g, right, y, currentSat, preview.afterSaturation,
                    Math.round(80 + 150 * wave));
        }

        if (preview.hungerGain > 0) {
            // An exact fill pulses brighter, with alpha 70 to 200; a partial or overflowing gain
            // pulses fainter, with alpha 40 to 130.
            int hungerAlpha = preview.exactHungerFill ? Math.round(70 + 130 * wave) : Math.round(40 + 90 * wave);
            int tint = ARGB.color(hungerAlpha, 255, 255, 255);
            drawHungerGain(g, right, y, currentHunger, preview.afterHunger, tint,
                    player.hasEffect(MobEffects.HUNGER));

            if (preview.exactHungerFill) {
                int frame = withAlpha(GREEN, Math.round(150 + 105 * wave));
                for (int i = 0; i < 10; i++) {
                    // Each icon holds 0 to 2 points, so it is framed only when the food raises
                    // that icon's fill; for example, going from 15 to 18 frames icons 7 and 8.
                    int beforePts = Mth.clamp(currentHunger - i * 2, 0, 2);
                    int afterPts = Mth.clamp(preview.afterHunger - i * 2, 0, 2);
                    if (afterPts > beforePts) {
                        drawOutline(g, afterPts >= 2, right - i * STRIDE - ICON, y, frame);
                    }
                }
            }
        }
    }

    public static void drawTooltip(GuiGraphicsExtractor g, int x, int y, int nutrition, float saturation) {
        int rowY = y;
        if (nutrition > 0) {
            drawHungerRow(g, x, rowY, nutrition, 0xFFFFFFFF, true);
            rowY += ICON + 2;
        }
        if (saturation > 0.0f) {
            drawSaturationRow(g, x, rowY, saturation, 255);
        }
    }

    public static int tooltipWidth(int nutrition, float saturation) {
        int icons = Math.max(nutrition > 0 ? iconCount(nutrition) : 0,
                saturation > 0.0f ? iconCount(saturation) : 0);
        // The extra 1 px leaves room for the rightmost outline column; for example, 6 icons give
        // 49.
        return icons <= 0 ? 0 : icons * STRIDE + 1;
    }

    public static int tooltipHeight(int nutrition, float saturation) {
        int rows = (nutrition > 0 ? 1 : 0) + (saturation > 0.0f ? 1 : 0);
        // Rows are separated by a 2 px gap; two rows give 9 + 9 + 2 = 20.
        return rows == 0 ? 0 : rows * ICON + (rows - 1) * 2;
    }

    public static boolean enabled() {
        return ConfigManager.get().moduleConfig("saturation").enabled;
    }

    public static FoodProperties foodOf(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : stack.get(DataComponents.FOOD);
    }

    private static FoodPreview previewOf(Player player) {
        ItemStack held = player.getMainHandItem();
        FoodProperties food = foodOf(held);
        if (food == null) {
            held = player.getOffhandItem();
            food = foodOf(held);
        }
        if (food == null) {
            return null;
        }

        int hunger = player.getFoodData().getFoodLevel();
        float sat = player.getFoodData().getSaturationLevel();
        // Foods that can always be eaten still preview at full hunger; otherwise there is no
        // preview because eating is impossible.
        if (!food.canAlwaysEat() && hunger >= 20) {
            return null;
        }

        int afterHunger = Math.min(20, hunger + food.nutrition());
        // Saturation can never exceed the resulting hunger level, so the preview is capped at
        // afterHunger.
        float afterSat = Math.min(afterHunger, sat + food.saturation());
        int remaining = 20 - hunger;
        // Marks food that fills hunger to exactly 20 without waste; a player who is already full
        // never counts as exact.
        boolean exact = remaining > 0 && food.nutrition() == remaining;
        return new FoodPreview(afterHunger, afterSat, afterHunger - hunger, exact);
    }

    private static void drawHungerGain(GuiGraphicsExtractor g, int right, int y,
            int before, int after, int tint, boolean hungerEffect) {
        for (int i = 0; i < 10; i++) {
            int beforePts = Mth.clamp(before - i * 2, 0, 2);
            int afterPts = Mth.clamp(after - i * 2, 0, 2);
            if (afterPts > beforePts) {
                int x = right - i * STRIDE - ICON;
                blitIcon(g, hungerSprite(afterPts >= 2, hungerEffect), x, y, tint);
            }
        }
    }

    private static void drawHungerRow(GuiGraphicsExtractor g, int x, int y, int nutrition,
            int tint, boolean leftToRight) {
        int points = Mth.clamp(nutrition, 0, 20);
        int icons = iconCount(points);
        for (int i = 0; i < icons; i++) {
            int remaining = points - i * 2;
            int px = leftToRight ? x + i * STRIDE : x - i * STRIDE - ICON;
            blitIcon(g, hungerSprite(remaining >= 2, false), px, y, tint);
        }
    }

    private static void drawSaturationOutlines(GuiGraphicsExtractor g, int right, int y,
            float saturation, int alpha) {
        float value = Mth.clamp(saturation, 0.0f, 20.0f);
        int color = withAlpha(GOLD, alpha);
        for (int i = 0; i < 10; i++) {
            // Fraction of this icon's 2 points covered by saturation. Anything above zero and
            // below 1 draws a half outline.
            float amount = Mth.clamp((value - i * 2) / 2.0f, 0.0f, 1.0f);
            if (amount == 0.0f) {
                continue;
            }
            drawOutline(g, amount >= 1.0f, right - i * STRIDE - ICON, y, color);
        }
    }

    private static void drawSaturationGain(GuiGraphicsExtractor g, int right, int y,
            float before, float after, int alpha) {
        int color = withAlpha(GOLD, alpha);
        for (int i = 0; i < 10; i++) {
            float beforeAmt = Mth.clamp((before - i * 2) / 2.0f, 0.0f, 1.0f);
            float afterAmt = Mth.clamp((after - i * 2) / 2.0f, 0.0f, 1.0f);
            if (afterAmt <= beforeAmt) {
                continue;
            }
            drawOutline(g, afterAmt >= 1.0f, right - i * STRIDE - ICON, y, color);
        }
    }

    private static void drawSaturationRow(GuiGraphicsExtractor g, int x, int y,
            float saturation, int alpha) {
        float value = Mth.clamp(saturation, 0.0f, 20.0f);
        int color = withAlpha(GOLD, alpha);
        int icons = iconCount(value);
        for (int i = 0; i < icons; i++) {
            float amount = Mth.clamp((value - i * 2) / 2.0f, 0.0f, 1.0f);
            drawOutline(g, amount >= 1.0f, x + i * STRIDE, y, color);
        }
    }

    private static Identifier hungerSprite(boolean full, boolean hungerEffect) {
        if (hungerEffect) {
            return full ? FOOD_FULL_HUNGER : FOOD_HALF_HUNGER;
        }
        return full ? FOOD_FULL : FOOD_HALF;
    }

    private static int iconCount(float points) {
        // Half icons round up, so 5 points give 3 icons. The input is clamped to 0 to 20, so the
        // result is always between 0 and 10.
        return Mth.clamp((int) Math.ceil(Mth.clamp(points, 0.0f, 20.0f) / 2.0f), 0, 10);
    }

    private static float pulse() {
        // One pulse cycle lasts about 2π*180 ≈ 1131 ms; the wave is mapped into the range 0 to 1.
        double wave = Math.sin(System.currentTimeMillis() / 180.0);
        return (float) (0.5 + 0.5 * wave);
    }

    private static int withAlpha(int color, int alpha) {
        return ARGB.color(Mth.clamp(alpha, 0, 255), ARGB.red(color), ARGB.green(color), ARGB.blue(color));
    }

    private static void blitIcon(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int color) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, ICON, ICON, color);
    }

    private static void drawOutline(GuiGraphicsExtractor g, boolean full, int x, int y, int color) {
        ensureOutlines();
        int[] pts = full ? fullOutline : halfOutline;
        for (int packed : pts) {
            // Removes the +1 packing offset, so ring pixels land one pixel outside the icon's
            // edges.
            int ox = (packed >>> 8) - 1;
            int oy = (packed & 0xFF) - 1;
            g.fill(x + ox, y + oy, x + ox + 1, y + oy + 1, color);
        }
    }

    /**
     * The flag is set before loading, so a missing or unreadable sprite is tried only once per
     * cache clear and then draws no outlines.
     */
    private static void ensureOutlines() {
        if (outlinesLoaded) {
            return;
        }

        outlinesLoaded = true;
        boolean[][] opaque = loadOpaque(FOOD_FULL);
        if (opaque == null) {
            fullOutline = NONE;
            halfOutline = NONE;
            return;
        }

        fullOutline = traceOuterPixels(opaque);
        halfOutline = openHalfOutline(opaque, fullOutline);
    }

    private static boolean[][] loadOpaque(Identifier sprite) {
        // Read the sprite's source PNG straight from the resource manager.
        Identifier texture = Identifier.fromNamespaceAndPath(
                sprite.getNamespace(),
                "textures/gui/sprites/" + sprite.getPath() + ".png");
        java.util.Optional<Resource> resource = Minecraft.getInstance()
                .getResourceManager()
                .getResource(texture);
        if (resource.isEmpty()) {
            DorneNo.LOGGER.warn("[DorneNo] Missing hunger sprite {} for saturation outline", texture);
            return null;
        }

        try (InputStream stream = resource.get().open(); NativeImage image = NativeImage.read(stream)) {
            return downsampleOpaque(image);
        } catch (IOException | RuntimeException error) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read hunger sprite {} for saturation outline", texture, error);
            return null;
        }
    }

    private static boolean[][] downsampleOpaque(NativeImage image) {
        boolean[][] opaque = new boolean[ICON][ICON];
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= 0 || height <= 0) {
            return opaque;
        }

        for (int y = 0; y < ICON; y++) {
            int y0 = y * height / ICON;
            // Each target cell covers at least one source row, so sprites smaller than 9 px still
            // map every cell. A cell is opaque if any covered pixel has non-zero alpha.
            int y1 = Math.max(y0 + 1, (y + 1) * height / ICON);
            for (int x = 0; x < ICON; x++) {
                int x0 = x * width / ICON;
                int x1 = Math.max(x0 + 1, (x + 1) * width / ICON);
                opaque[y][x] = anyOpaque(image, x0, y0, x1, y1);
            }
        }
        return opaque;
    }

    private static boolean anyOpaque(NativeImage image, int x0, int y0, int x1, int y1) {
        int width = image.getWidth();
        int height = image.getHeight();
        for (int y = y0; y < y1 && y < height; y++) {
            for (int x = x0; x < x1 && x < width; x++) {
                if (pixelOpaque(image, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean pixelOpaque(NativeImage image, int x, int y) {
        return (image.getPixel(x, y) >>> 24) != 0;
    }

    /**
     * The half outline is the outer ring of the right half of the shape, kept only where it
     * coincides with the full ring, so the cut edge is not framed.
     */
    private static int[] openHalfOutline(boolean[][] full, int[] fullRing) {
        int splitX = splitColumn(full);
        boolean[][] right = new boolean[ICON][ICON];
        for (int y = 0; y < ICON; y++) {
            for (int x = 0; x < ICON; x++) {
                right[y][x] = full[y][x] && x >= splitX;
            }
        }

        boolean[] ring = new boolean[(ICON + 2) * (ICON + 2)];
        for (int packed : fullRing) {
            int x = packed >>> 8;
            int y = packed & 0xFF;
            ring[y * (ICON + 2) + x] = true;
        }

        int[] halfRing = traceOuterPixels(right);
        int[] pts = new int[halfRing.length];
        int n = 0;
        for (int packed : halfRing) {
            int x = packed >>> 8;
            int y = packed & 0xFF;
            if (ring[y * (ICON + 2) + x]) {
                pts[n++] = packed;
            }
        }
        return n == 0 ? NONE : java.util.Arrays.copyOf(pts, n);
    }

    private static int splitColumn(boolean[][] opaque) {
        int minX = ICON;
        int maxX = -1;
        for (int y = 0; y < ICON; y++) {
            for (int x = 0; x < ICON; x++) {
                if (opaque[y][x]) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        if (maxX < minX) {
            return ICON / 2;
        }
        // Splits at the middle of the opaque bounding box, with odd widths putting the extra
        // column on the left; for example, columns 0 to 8 split at 4. An empty mask splits at 4.
        return minX + (maxX - minX + 1) / 2;
    }

    /**
     * Collects empty pixels, including ones one step outside the grid, that are 4-adjacent to an
     * opaque pixel. The buffer holds the whole 11x11 area, so it cannot overflow.
     */
    private static int[] traceOuterPixels(boolean[][] opaque) {
        int[] pts = new int[(ICON + 2) * (ICON + 2)];
        int n = 0;
        for (int y = -1; y <= ICON; y++) {
            for (int x = -1; x <= ICON; x++) {
                if (solid(opaque, x, y) || !touchesOpaque(opaque, x, y)) {
                    continue;
                }
                pts[n++] = (x + 1) << 8 | (y + 1);
            }
        }
        return n == 0 ? NONE : java.util.Arrays.copyOf(pts, n);
    }

    private static boolean touchesOpaque(boolean[][] opaque, int x, int y) {
        return solid(opaque, x - 1, y) || solid(opaque, x + 1, y)
                || solid(opaque, x, y - 1) || solid(opaque, x, y + 1);
    }

    private static boolean solid(boolean[][] opaque, int x, int y) {
        return x >= 0 && y >= 0 && x < ICON && y < ICON && opaque[y][x];
    }

    private record FoodPreview(int afterHunger, float afterSaturation, int hungerGain,
            boolean exactHungerFill) {
    }
}
