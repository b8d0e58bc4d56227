package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.render.frosted.FrostedSurface;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

public final class VanillaGuiRenderer {
    /**
     * remapLabelColor swaps this exact color for LABEL_LIGHT when the style asks for light labels.
     */
    private static final int VANILLA_LABEL_DARK = 0xFF404040;
    private static final int LABEL_LIGHT = 0xFFE8ECF0;
    /**
     * Distance between neighbouring container slots. It is also the size of a glass cell, which
     * starts one pixel before the 16-pixel item and so covers a one-pixel border on each side (16
     * + 2 = 18).
     */
    private static final int SLOT_PITCH = 18;
    /**
     * Nine hotbar slots at this pitch give HOTBAR_WRAP_SPAN = 180, the distance the selection
     * jumps when scrolling wraps from the last slot to the first.
     */
    private static final int HOTBAR_SLOT_PITCH = 20;
    private static final int ITEM_SIZE = 16;

    private static final float HOTBAR_SELECTION_SPEED = 22.0F;
    /**
     * Animated selection x, kept static so it persists between frames. Only resolveSelectionX
     * reads or changes it and the two fields after it.
     */
    private static final AnimFloat smoothSelectionX = new AnimFloat(0.0F);
    private static boolean smoothSelectionInitialized;
    /**
     * MIN_VALUE marks that no selection target has been recorded yet.
     */
    private static int lastSelectionTargetX = Integer.MIN_VALUE;
    private static final float HOTBAR_WRAP_SPAN = HOTBAR_SLOT_PITCH * 9.0F;
    /**
     * Set by noteHotbarScroll from System.nanoTime and compared against the current time in
     * resolveSelectionX.
     */
    private static long lastHotbarScrollNanos;

    private static final int GLASS_RADIUS = 5;
    private static final int CONTAINER_RADIUS = 8;

    private VanillaGuiRenderer() {
    }

    /* ── Container / panel ── */

public static void drawContainerBackground(GuiGraphicsExtractor gfx, CustomGuiSupport.Style style, int x1, int y1, int x2, int y2) {
        // The frosted rim uses the accent color at alpha 144 unless rim() falls back to the fixed
        // translucent white.
        if (style.frosted()) {
            drawStyledWidgetPanel(gfx, x1, y1, x2, y2, CONTAINER_RADIUS, style.panelColor(), rim(style, 0x38FFFFFF, 144), style);
        } else {
            PanelRenderer.drawPlainPanel(gfx, x1, y1, x2, y2, style.panelColor());
        }
    }

public static void drawRecipeBookBackground(GuiGraphicsExtractor gfx, CustomGuiSupport.Style style, int x1, int y1, int x2, int y2) {
        drawContainerBackground(gfx, style, x1, y1, x2, y2);
    }

/**
 * Does nothing when the style keeps the vanilla background. In frosted mode it draws one glass
 * cell per active slot; otherwise it collects active slot positions so drawMergedSlotBorders can
 * share lines between adjacent slots.
 */
public static void drawSlotFrames(GuiGraphicsExtractor gfx, AbstractContainerScreen<?> screen, CustomGuiSupport.Style style) {
        if (!style.replacesVanillaBackground()) {
            return;
        }
        if (style.frosted()) {
            for (Slot slot : screen.getMenu().slots) {
                if (!slot.isActive()) {
                    continue;
                }
                glassCell(gfx, slot.x - 1, slot.y - 1, SLOT_PITCH, style);
            }
            return;
        }
        List<Long> cells = new ArrayList<>();
        for (Slot slot : screen.getMenu().slots) {
            if (!slot.isActive()) {
                continue;
            }
            // Each slot position is packed into one long so neighbours can be looked up in a
            // HashSet.
            cells.add(packCell(slot.x, slot.y));
        }
        drawMergedSlotBorders(gfx, cells, SLOT_PITCH, slotBorderColor(style));
    }

public static void drawSlotChrome(GuiGraphicsExtractor gfx, int itemX, int itemY, int itemSize, CustomGuiSupport.Style style) {
        drawSlotBorder(gfx, itemX, itemY, itemSize, itemSize, slotBorderColor(style));
    }

public static void drawPreviewSlot(GuiGraphicsExtractor gfx, int itemX, int itemY, CustomGuiSupport.Style style) {
        if (style.frosted()) {
            glassCell(gfx, itemX - 1, itemY - 1, SLOT_PITCH, style);
            return;
        }
        drawSlotChrome(gfx, itemX, itemY, ITEM_SIZE, style);
    }

public static void drawRecipeSlotChrome(GuiGraphicsExtractor gfx, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        // Centers the 16-pixel item in the slot, clamped to 0..4. A 24x24 slot gives (24 - 16) / 2
        // = 4, a 20x22 slot gives 2, and a slot smaller than 16 gives 0.
        int inset = Math.max(0, Math.min(4, (Math.min(width, height) - ITEM_SIZE) / 2));
        if (style.frosted()) {
            glassCell(gfx, x + inset - 1, y + inset - 1, SLOT_PITCH, style);
            return;
        }
        drawSlotBorder(gfx, x + inset, y + inset, ITEM_SIZE, slotBorderColor(style));
    }

    private static void drawSlotBorder(GuiGraphicsExtractor gfx, int itemX, int itemY, int itemSize, int color) {
        drawSlotBorder(gfx, itemX, itemY, itemSize, itemSize, color);
    }

    /**
     * Four one-pixel fills that frame the item one pixel outside its box. For a 16-pixel item at
     * (10, 10), the frame spans x 9..26 and y 9..26.
     */
    private static void drawSlotBorder(GuiGraphicsExtractor gfx, int itemX, int itemY, int itemW, int itemH, int color) {
        int x1 = itemX - 1;
        int y1 = itemY - 1;
        int x2 = itemX + itemW + 1;
        int y2 = itemY + itemH + 1;
        gfx.fill(x1, y1, x2, y1 + 1, color);
        gfx.fill(x1, y1, x1 + 1, y2, color);
        gfx.fill(x1, y2 - 1, x2, y2, color);
        gfx.fill(x2 - 1, y1, x2, y2, color);
    }

    /**
     * For each cell, checks for a neighbour exactly one pitch away in each direction. Where a
     * neighbour exists, the shared edge gets one divider and the other lines stretch across the
     * gap to meet it, so a grid of slots gets single lines instead of doubled ones. Slots spaced
     * any other way get separate full frames.
     */
    private static void drawMergedSlotBorders(GuiGraphicsExtractor gfx, List<Long> cells, int pitch, int color) {
        if (cells.isEmpty()) {
            return;
        }
        Set<Long> set = new HashSet<>(cells);
        // With pitch 18, mid = 17 and gap = 1. The item covers itemX..itemX+15 and the right
        // neighbour starts at itemX+18, so the divider at itemX+17 sits exactly where that
        // neighbour's own left border would be. The neighbour skips that left border because it
        // sees this cell as hasLeft.
        int mid = ITEM_SIZE + (pitch - ITEM_SIZE) / 2;
        int gap = (pitch - ITEM_SIZE) / 2;
        for (long packed : cells) {
            int itemX = unpackX(packed);
            int itemY = unpackY(packed);
            boolean hasLeft = set.contains(packCell(itemX - pitch, itemY));
            boolean hasRight = set.contains(packCell(itemX + pitch, itemY));
            boolean hasAbove = set.contains(packCell(itemX, itemY - pitch));
            boolean hasBelow = set.contains(packCell(itemX, itemY + pitch));
            int x1 = hasLeft ? itemX - gap : itemX - 1;
            int x2 = hasRight ? itemX + mid + 1 : itemX + ITEM_SIZE + 1;
            int y1 = hasAbove ? itemY - gap : itemY - 1;
            int y2 = hasBelow ? itemY + mid + 1 : itemY + ITEM_SIZE + 1;
            if (!hasAbove) {
                gfx.fill(x1, itemY - 1, x2, itemY, color);
            }
            if (!hasBelow) {
                gfx.fill(x1, itemY + ITEM_SIZE, x2, itemY + ITEM_SIZE + 1, color);
            } else {
                gfx.fill(x1, itemY + mid, x2, itemY + mid + 1, color);
            }
            if (!hasLeft) {
                gfx.fill(itemX - 1, y1, itemX, y2, color);
            }
            if (!hasRight) {
                gfx.fill(itemX + ITEM_SIZE, y1, itemX + ITEM_SIZE + 1, y2, color);
            } else {
                gfx.fill(itemX + mid, y1, itemX + mid + 1, y2, color);
            }
        }
    }

    /**
     * x goes in the high 32 bits and y in the low 32. Masking y stops a negative y from
     * sign-extending over x, and unpackY's int cast restores its sign.
     */
    private static long packCell(int x, int y) {
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    private static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    private static int unpackY(long packed) {
        return (int) packed;
    }

    /* ── Widgets ── */

public static void drawFieldChrome(GuiGraphicsExtractor gfx, int x, int y, int width, int height, CustomGuiSupport.Style style, boolean padded) {
        // Padding grows the box by 2 pixels on every side. The panel uses radius 3 and a fixed
        // translucent rim.
        int pad = padded ? 2 : 0;
        drawStyledWidgetPanel(gfx, x - pad, y - pad, x + width + pad, y + height + pad, 3,
                fieldFill(style), 0x30D2DEEA, style);
    }

public static void drawWidgetChrome(GuiGraphicsExtractor gfx, int x, int y, int width, int height, boolean hovered, boolean active, CustomGuiSupport.Style style) {
        int fill;
        // An inactive widget keeps the normal fill's RGB but has its alpha forced to 0x66. A
        // hovered active widget uses one fixed color whatever the color mode is.
        if (!active) {
            fill = widgetFill(style, false) & 0x00FFFFFF | 0x66000000;
        } else if (hovered) {
            fill = 0xF4344050;
        } else {
            fill = widgetFill(style, false);
        }
        drawStyledWidgetPanel(gfx, x, y, x + width, y + height, 4, fill, 0x30D2DEEA, style);
    }

public static void drawImageButton(GuiGraphicsExtractor gfx, int x, int y, int width, int height, Identifier sprite, boolean hovered, boolean active, CustomGuiSupport.Style style) {
        drawWidgetChrome(gfx, x, y, width, height, hovered, active, style);
        if (sprite != null) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
        }
    }

public static void drawRecipeFilterButton(GuiGraphicsExtractor gfx, int x, int y, int width, int height, Identifier sprite, boolean hovered, boolean active, CustomGuiSupport.Style style) {
        drawWidgetChrome(gfx, x, y, width, height, hovered, active, style);
        // The icon comes from the sprite path: any path containing "furnace" shows a furnace, and
        // anything else, including a null sprite, shows a crafting table.
        ItemStack icon = new ItemStack(Items.CRAFTING_TABLE);
        if (sprite != null) {
            String path = sprite.getPath();
            if (path.contains("furnace")) {
                icon = new ItemStack(Items.FURNACE);
            }
        }
        int itemSize = ITEM_SIZE;
        // Centering offsets are clamped at 0, so a button smaller than 16 pixels keeps the item at
        // its top-left corner.
        int itemX = x + Math.max(0, (width - itemSize) / 2);
        int itemY = y + Math.max(0, (height - itemSize) / 2);
        gfx.fakeItem(icon, itemX, itemY);
        if (!active) {
            gfx.fill(itemX, itemY, itemX + itemSize, itemY + itemSize, 0x66000000);
        }
    }

public static void drawCreativeTab(GuiGraphicsExtractor gfx, int x, int y, int width, int height, boolean selected, boolean topRow, CustomGuiSupport.Style style) {
        // Only unselected tabs in non-frosted styles are darkened: by 18% in the top row and 22%
        // in the bottom row. Selected or frosted tabs use the panel color.
        int fill = !selected && !style.frosted()
                ? darken(style.panelColor(), topRow ? 0.18F : 0.22F)
                : style.panelColor();
        int border = selected ? rim(style, 0x60FFFFFF, 192)
                : style.frosted() ? rim(style, 0x24FFFFFF, 80) : 0x30D2DEEA;
        CornerMask mask = topRow ? new CornerMask(true, true, false, false)
                : new CornerMask(false, false, true, true);
        int y1 = y;
        int y2 = y + height;
        // Top-row tabs grow one pixel downward and bottom-row tabs one pixel upward, on the side
        // whose corners the mask leaves square.
        if (topRow) {
            y2++;
        } else {
            y1--;
        }
        drawStyledWidgetPanel(gfx, x, y1, x + width, y2, GLASS_RADIUS, fill, border, mask, style);
    }

public static void drawRecipeBookButton(GuiGraphicsExtractor gfx, int x, int y, int width, int height, boolean hovered, boolean active, CustomGuiSupport.Style style) {
        int itemSize = ITEM_SIZE;
        int itemX = x + Math.max(0, (width - itemSize) / 2);
        int itemY = y + Math.max(0, (height - itemSize) / 2);
        int border = slotBorderColor(style);
        if (hovered) {
            border = lighten(border, 0.12F) | 0xFF000000;
        }
        drawSlotBorder(gfx, itemX, itemY, itemSize, border);
        if (active) {
            gfx.fakeItem(new ItemStack(Items.KNOWLEDGE_BOOK), itemX, itemY);
        } else {
            gfx.fakeItem(new ItemStack(Items.KNOWLEDGE_BOOK), itemX, itemY);
            gfx.fill(itemX, itemY, itemX + itemSize, itemY + itemSize, 0x66000000);
        }
    }

public static void drawRecipeBookTab(GuiGraphicsExtractor gfx, int x, int y, int width, int height, boolean selected, CustomGuiSupport.Style style) {
        int fill = !selected && !style.frosted() ? darken(style.panelColor(), 0.20F) : style.panelColor();
        int border = selected ? rim(style, 0x60FFFFFF, 192)
                : style.frosted() ? rim(style, 0x24FFFFFF, 80) : 0x30D2DEEA;
        CornerMask mask = new CornerMask(true, false, true, false);
        // Frosted recipe tabs are trimmed 4 pixels on the right and 1 pixel at the top and bottom.
        int x2 = style.frosted() ? x + width - 4 : x + width;
        int y1 = style.frosted() ? y + 1 : y;
        int y2 = style.frosted() ? y + height - 1 : y + height;
        drawStyledWidgetPanel(gfx, x, y1, x2, y2, 4, fill, border, mask, style);
    }

    /* ── Hotbar ── */

public static void drawHotbarBackground(GuiGraphicsExtractor gfx, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        // The frosted hotbar is one panel plus nine glass cells, placed 2 pixels in and one hotbar
        // pitch apart.
        if (style.frosted()) {
            drawStyledWidgetPanel(gfx, x, y, x + width, y + height, GLASS_RADIUS, style.panelColor(), rim(style, 0x38FFFFFF, 144), style);
            for (int i = 0; i < 9; i++) {
                glassCell(gfx, x + 2 + i * HOTBAR_SLOT_PITCH, y + 2, SLOT_PITCH, style);
            }
            return;
        }
        blitSpriteTinted(gfx, Identifier.withDefaultNamespace("hud/hotbar"), x, y, width, height,
                vanillaLookTint(gfx, x, y, width, height, style));
        // Accent borders go around the nine item positions (3 pixels in, 20 apart) only when the
        // texture is restyled and the accent differs from 0xFF5B9BD5, the same value rim() treats
        // as falling back.
        if (style.restylesTexture() && style.accentColor() != 0xFF5B9BD5) {
            int border = slotBorderColor(style);
            for (int i = 0; i < 9; i++) {
                int ix = x + 3 + i * HOTBAR_SLOT_PITCH;
                int iy = y + 3;
                drawSlotBorder(gfx, ix, iy, ITEM_SIZE, border);
            }
        }
    }

    /**
     * Returns the tint for a vanilla hotbar sprite and may also submit a frosted backdrop. Callers
     * compute it as a blit argument, so the backdrop is submitted before the sprite. CLASSIC gives
     * untinted white. Frosted gives white with alpha from opacity, at least 8 (opacity 0.5 gives
     * 128). A restyled texture gets a backdrop only below 0.97 opacity. Any other style tints with
     * the panel color.
     */
    private static int vanillaLookTint(GuiGraphicsExtractor gfx, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        if (style.colorMode() == GuiColorMode.CLASSIC) {
            return 0xFFFFFFFF;
        }
        if (style.frosted()) {
            FrostedGpu.submit(gfx, x, y, x + width, y + height, 0, CornerMask.ALL,
                    UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
            return (Math.max(8, Math.round(style.opacity() * 255F)) << 24) | 0x00FFFFFF;
        }
        if (style.restylesTexture()) {
            if (style.opacity() < 0.97F) {
                FrostedGpu.submit(gfx, x, y, x + width, y + height, 0, CornerMask.ALL,
                        UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
            }
            return style.textureColor();
        }
        return style.panelColor();
    }

/**
 * The drawn x comes from the smoothed selection position, not directly from x.
 */
public static void drawHotbarSelection(GuiGraphicsExtractor gfx, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        int drawX = resolveSelectionX(x, style);
        if (style.frosted()) {
            int c = style.cursorColor();
            // The glass fill uses the cursor color with alpha capped at 72; the rim uses the same
            // RGB at alpha 0xE0.
            GlassPanel.panel(gfx, drawX + 1, y + 1, drawX + width - 1, y + height, GLASS_RADIUS,
                    (Math.min(72, c >>> 24) << 24) | (c & 0x00FFFFFF),
                    (c & 0x00FFFFFF) | 0xE0000000, 1, CornerMask.ALL);
            return;
        }
        Identifier sprite = Identifier.withDefaultNamespace("hud/hotbar_selection");
        // Classic mode with the cursor color 0xC0FFFFFF draws the sprite untinted. Otherwise
        // GuiSpriteRecolor is tried first, and a plain tint is used when it returns false.
        if (style.colorMode() == GuiColorMode.CLASSIC && style.cursorColor() == 0xC0FFFFFF) {
            blitSpriteTinted(gfx, sprite, drawX, y, width, height, 0xFFFFFFFF);
            return;
        }
        if (!GuiSpriteRecolor.blit(gfx, sprite, drawX, y, width, height, style.cursorColor())) {
            blitSpriteTinted(gfx, sprite, drawX, y, width, height, style.cursorColor());
        }
    }

public static void drawSlotHighlight(GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        // The sprite and height are not used. The inset comes from the width alone and is applied
        // on both axes to fill a 16-pixel square.
        int inset = (width - ITEM_SIZE) / 2;
        gfx.fill(x + inset, y + inset, x + inset + ITEM_SIZE, y + inset + ITEM_SIZE, slotHighlightColor(style));
    }

public static int slotHighlightColor(CustomGuiSupport.Style style) {
        // The cursor color's RGB at fixed half alpha (0x80).
        return 0x80000000 | (style.cursorColor() & 0x00FFFFFF);
    }

public static void drawHotbarOffhand(GuiGraphicsExtractor gfx, int x, int y, int width, int height, boolean left, CustomGuiSupport.Style style) {
        if (style.frosted()) {
            // The frosted offhand is a 22-pixel panel, 1 pixel in from the left, or width minus 23
            // for the right side. Its glass cell sits 2 pixels right of and 3 below the panel's
            // origin.
            int tx = left ? x + 1 : x + width - 23;
            drawStyledWidgetPanel(gfx, tx, y + 1, tx + 22, y + 23, GLASS_RADIUS, style.panelColor(),
                    rim(style, 0x38FFFFFF, 144), style);
            glassCell(gfx, tx + 2, y + 3, SLOT_PITCH, style);
            return;
        }
        Identifier sprite = Identifier.withDefaultNamespace(left ? "hud/hotbar_offhand_left" : "hud/hotbar_offhand_right");
        blitSpriteTinted(gfx, sprite, x, y, width, height, vanillaLookTint(gfx, x, y, width, height, style));
    }

    /**
     * The finally block makes endPassThrough run even if the blit throws, so the begin and end
     * calls stay paired.
     */
    public static void blitSpriteTinted(GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height, int color) {
        CustomGuiSupport.beginPassThrough();
        try {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height, color);
        } finally {
            CustomGuiSupport.endPassThrough();
        }
    }

/**
 * Only acts when a current style exists and wants light labels. It matches the two dark greys by
 * RGB, ignoring alpha, and returns the opaque LABEL_LIGHT; any other color passes through
 * unchanged.
 */
public static int remapLabelColor(int color) {
        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        if (style == null || !style.lightLabels()) {
            return color;
        }
        int rgb = color & 0x00FFFFFF;
        if (color == VANILLA_LABEL_DARK || rgb == 0x404040 || rgb == 0x373737) {
            return LABEL_LIGHT;
        }
        return color;
    }

    /**
     * Marks a hotbar scroll. resolveSelectionX treats a target change within 300 ms of this call
     * as scroll-driven.
     */
    public static void noteHotbarScroll() {
        lastHotbarScrollNanos = System.nanoTime();
    }

    /**
     * Returns the x at which to draw the selection box. When smoothing is off but the hotbar is
     * restyled, it snaps the animation to the target, so turning smoothing on later starts from
     * the current slot. When the hotbar is not restyled, it returns the target and leaves the
     * state untouched.
     */
    private static int resolveSelectionX(int targetX, CustomGuiSupport.Style style) {
        boolean smooth = style.smoothHotbarSelection() && CustomGuiSupport.isRestylingHotbar();
        if (!smooth) {
            if (!CustomGuiSupport.isRestylingHotbar()) {
                return targetX;
            }
            smoothSelectionX.snap(targetX);
            smoothSelectionInitialized = true;
            lastSelectionTargetX = targetX;
            return targetX;
        }
        UiMotion.beginFrame();
        // The first smoothed frame snaps to the target instead of sliding in from 0.
        if (!smoothSelectionInitialized) {
            smoothSelectionX.snap(targetX);
            smoothSelectionInitialized = true;
            lastSelectionTargetX = targetX;
        } else if (targetX != lastSelectionTargetX) {
            float current = smoothSelectionX.get();
            float delta = targetX - current;
            float half = HOTBAR_WRAP_SPAN * 0.5F;
            // Only a change within 300 ms of noteHotbarScroll counts as a scroll for wrapping
            // purposes.
            boolean scrolled = System.nanoTime() - lastHotbarScrollNanos < 300_000_000L;
            // A scroll that wraps around the hotbar animates the short way round
            if (scrolled && (delta > half || delta < -half)) {
                while (delta > half) {
                    delta -= HOTBAR_WRAP_SPAN;
                }
                while (delta < -half) {
                    delta += HOTBAR_WRAP_SPAN;
                }
                smoothSelectionX.snap(targetX - delta);
            }
            smoothSelectionX.setTarget(targetX);
            lastSelectionTargetX = targetX;
        }
        // Advances the animation at speed 22 and rounds to a whole pixel for drawing.
        smoothSelectionX.tickUnchecked(HOTBAR_SELECTION_SPEED);
        return Math.round(smoothSelectionX.get());
    }

    /* ── Helpers ── */

    private static void drawStyledWidgetPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fill, int border, CustomGuiSupport.Style style) {
        drawStyledWidgetPanel(gfx, x1, y1, x2, y2, radius, fill, border, CornerMask.ALL, style);
    }

    /**
     * In frosted mode, opacity below 0.7 fades the panel linearly (0.35 gives 0.5) and sets the
     * fill alpha to 178; at 0.7 and above the fill is used as given. The radius is clamped to
     * 3..8. The plain path clamps the radius to 2..4 before PerformanceSurface.uiRadius and draws
     * an outline only when the border alpha is nonzero.
     */
    private static void drawStyledWidgetPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fill, int border, CornerMask mask, CustomGuiSupport.Style style) {
        if (style.frosted()) {
            float op = style.opacity();
            float fade = Math.min(1F, op / 0.7F);
            int tint = op >= 0.7F ? fill : ColorUtil.withAlpha(fill, 178);
            FrostedSurface.panel(gfx, x1, y1, x2, y2, Math.max(3, Math.min(radius, 8)),
                    tint, border, 1, mask, fade);
            return;
        }
        int r = PerformanceSurface.uiRadius(Math.max(2, Math.min(radius, 4)));
        PerformanceSurface.fill(gfx, x1, y1, x2, y2, r, fill, mask);
        if ((border >>> 24) != 0) {
            PerformanceSurface.outline(gfx, x1, y1, x2, y2, r, border, 1, mask, true, true, true, true);
        }
    }

/**
 * The well color and default rim depend on UiPalette.light(). The fill and rim both use a corner
 * radius of 3 over a square of the given size.
 */
private static void glassCell(GuiGraphicsExtractor gfx, int x, int y, int size, CustomGuiSupport.Style style) {
        boolean light = UiPalette.light();
        int well = light ? 0x260A1428 : 0x38000000;
        int rim = rim(style, light ? 0x50FFFFFF : 0x24FFFFFF, 80);
        PerformanceSurface.fill(gfx, x, y, x + size, y + size, PerformanceSurface.uiRadius(3), well);
        FrostedSurface.rim(gfx, x, y, x + size, y + size, 3, rim, 1, CornerMask.ALL);
    }

    /**
     * Uses the accent's RGB at the given alpha, except when the accent equals 0xFF5B9BD5, where
     * the fallback color is returned unchanged.
     */
    private static int rim(CustomGuiSupport.Style style, int fallback, int alpha) {
        int accent = style.accentColor();
        if (accent == 0xFF5B9BD5) {
            return fallback;
        }
        return (alpha << 24) | (accent & 0x00FFFFFF);
    }

    private static int slotBorderColor(CustomGuiSupport.Style style) {
        // The accent's RGB made fully opaque.
        return (style.accentColor() & 0x00FFFFFF) | 0xFF000000;
    }

    /**
     * CUSTOM derives the field fill by darkening the main color by 45%; the other three modes use
     * fixed colors.
     */
    private static int fieldFill(CustomGuiSupport.Style style) {
        return switch (style.colorMode()) {
            case FROSTED -> 0xC81A222C;
            case DARK -> 0xCC121820;
            case CUSTOM -> darken(style.mainColor(), 0.45F);
            case CLASSIC -> 0xC81A222C;
        };
    }

    private static int widgetFill(CustomGuiSupport.Style style, boolean hovered) {
        if (style.colorMode() == GuiColorMode.CUSTOM) {
            return darken(style.mainColor(), hovered ? 0.25F : 0.35F);
        }
        if (style.colorMode() == GuiColorMode.DARK) {
            return hovered ? 0xE028323E : 0xCC1A222C;
        }
        return UiChrome.widgetFill(hovered);
    }

    /**
     * An alpha below 128 is raised to 204 so darkened fills stay mostly opaque. Each channel is
     * then scaled by 1 - factor: with factor 0.25, channels 64, 128 and 192 become 48, 96 and 144.
     */
    private static int darken(int argb, float factor) {
        int a = argb >>> 24 & 255;
        if (a < 128) {
            a = 204;
        }
        int r = Math.round((argb >>> 16 & 255) * (1F - factor));
        int g = Math.round((argb >>> 8 & 255) * (1F - factor));
        int b = Math.round((argb & 255) * (1F - factor));
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Moves each channel toward 255 by the factor and keeps alpha. A channel of 100 with factor
     * 0.12 becomes round(100 + 155 * 0.12) = 119.
     */
    private static int lighten(int argb, float factor) {
        int a = argb >>> 24 & 255;
        int r = argb >>> 16 & 255;
        int g = argb >>> 8 & 255;
        int b = argb & 255;
        r = Math.min(255, Math.round(r + (255 - r) * factor));
        g = Math.min(255, Math.round(g + (255 - g) * factor));
        b = Math.min(255, Math.round(b + (255 - b) * factor));
        return a << 24 | r << 16 | g << 8 | b;
    }

}
