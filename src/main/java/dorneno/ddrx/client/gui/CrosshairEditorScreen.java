package dorneno.ddrx.client.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

public final class CrosshairEditorScreen extends DorneNoScreen {
    private final Screen parent;
    private final ModuleConfig cfg;
    /**
     * Keyed by grid size; each array is row-major with grid * grid chars, '1' for a lit cell and
     * '0' for an empty one.
     */
    private final Map<Integer, char[]> canvases = new HashMap<>();
    private int grid;
    private int left;
    private int top;
    private int cell;
    private boolean drawing;
    private char ink;
    // Previous painted cell, for interpolation. Starts as "no previous" (-1) so a
    // fresh press paints just its own cell; reset on release so the next stroke
    // doesn't get bridged back to this one.
    private int previousX = -1;
    private int previousY = -1;

    public CrosshairEditorScreen(final Screen parent, final ModuleConfig cfg) {
        super(Component.translatable("dorneno.crosshair.draw"));
        this.parent = parent;
        this.cfg = cfg;
        // Open on the configured grid size.
        this.grid = CrosshairModule.gridSize(cfg);
        // Load every resolution once, up front, so the grid-size switcher never
        // loses work — all boards live in memory for the screen's lifetime, then
        // all are written back together on Done.
        for (final int n : CrosshairModule.GRID_RESOLUTIONS) {
            this.canvases.put(n, CrosshairModule.loadCanvas(cfg, n));
        }
    }

    @Override
    protected void init() {
        super.init();
        // The board fits the smaller of the width minus margins and the height minus header and
        // footer, and each cell is at least one pixel even on tiny windows.
        this.cell = Math.max(1, Math.min(this.width - 40, this.height - 116) / this.grid);
        this.left = (this.width - this.grid * this.cell) / 2;
        this.top = 64;
        // Resolution switcher: one pill per grid size, the active one accented.
        // Switching keeps every board.
        int bx = this.width / 2 - 100;
        for (final int n : CrosshairModule.GRID_RESOLUTIONS) {
            this.addRenderableWidget(new PillButton(bx, 36, 64, 20,
                Component.literal(n + " \u00d7 " + n), () -> {
                    this.grid = n;
                    // Rebuilding the widgets redoes layout and accents the new pill, and the
                    // canvases map keeps every board.
                    this.clearWidgets();
                    this.init();
                }).accent(this.grid == n));
            bx += 68;
        }
        this.addRenderableWidget(new PillButton(this.width / 2 - 100, this.height - 34, 96, 20,
            Component.translatable("dorneno.crosshair.clear"), () -> Arrays.fill(this.canvases.get(this.grid), '0')));
        this.addRenderableWidget(new PillButton(this.width / 2 + 4, this.height - 34, 96, 20,
            Component.translatable("gui.done"), () -> {
                // Persist every resolution, switch to the custom preset, and grow
                // customSize to at least the current grid.
                for (final Map.Entry<Integer, char[]> entry : this.canvases.entrySet()) {
                    // Every resolution is saved, including boards that were never touched.
                    this.cfg.setExtra("pixels" + entry.getKey(), new String(entry.getValue()));
                }
                this.cfg.setExtra("grid", this.grid);
                this.cfg.setExtra("preset", "CUSTOM");
                // customSize only grows, so a smaller grid never shrinks a larger saved size.
                if (this.cfg.extraInt("customSize", 24) < this.grid) {
                    this.cfg.setExtra("customSize", this.grid);
                }
                ConfigManager.save();
                this.onClose();
            }).accent(true));
    }

    @Override
    protected void renderScreenContent(final GuiGraphicsExtractor gfx, final int mx, final int my, final float dt) {
        final int size = this.grid * this.cell;
        PerformanceSurface.panel(gfx, this.left - 4, this.top - 4, this.left + size + 4, this.top + size + 4,
            3, 0xD019202B, 0x607C96AF, 1);
        final char[] data = this.canvases.get(this.grid);
        // For an even grid, mid is the lower-right of the four middle cells.
        final int mid = this.grid / 2;
        for (int y = 0; y < this.grid; y++) {
            for (int x = 0; x < this.grid; x++) {
                final char c = data[y * this.grid + x];
                // Transparent cells read as a checkerboard, so the player can tell
                // "empty" apart from a scene behind the screen.
                final int fill = c == '1'
                    ? this.cfg.textColor("crosshair", 0xFFFFFFFF)
                    : (((x + y) % 2 == 0) ? 0xFF303844 : 0xFF26303A);
                final int cx = this.left + x * this.cell;
                final int cy = this.top + y * this.cell;
                final int cx2 = this.left + (x + 1) * this.cell;
                final int cy2 = this.top + (y + 1) * this.cell;
                gfx.fill(cx, cy, cx2, cy2, fill);
                // Mark the centre cell (where the crosshair actually is) with a
                // light ring.
                if (x == mid && y == mid) {
                    gfx.fill(cx, cy, cx2, cy + 1, 0x66FFFFFF);
                    gfx.fill(cx, cy2 - 1, cx2, cy2, 0x66FFFFFF);
                    gfx.fill(cx, cy, cx + 1, cy2, 0x66FFFFFF);
                    gfx.fill(cx2 - 1, cy, cx2, cy2, 0x66FFFFFF);
                } else if (this.cell >= 4) {
                    gfx.fill(cx, cy, cx2, cy + 1, 0x18000000);
                    gfx.fill(cx, cy, cx + 1, cy2, 0x18000000);
                }
            }
        }
        gfx.centeredText(this.font, Component.translatable("dorneno.crosshair.hint"),
            this.width / 2, this.height - 48, 0xFFBBCBDA);
    }

    private boolean paint(final double mx, final double my) {
        // floor, not a cast, so points just left of or above the board give -1 and fail the bounds
        // check instead of landing on cell 0.
        final int x = (int) Math.floor((mx - this.left) / this.cell);
        final int y = (int) Math.floor((my - this.top) / this.cell);
        if (x < 0 || x >= this.grid || y < 0 || y >= this.grid) {
            // Leaving the board breaks the stroke, so re-entering does not draw a line across the
            // gap.
            this.previousX = this.previousY = -1;
            return false;
        }
        // Interpolate a line of cells from the previous cell to this one, so a
        // fast drag that skips frames still draws a continuous stroke.
        if (this.previousX >= 0) {
            // The longest axis sets the step count, so each step moves at most one cell and leaves
            // no gaps; both ends lie on the board, so every step stays inside it.
            final int steps = Math.max(Math.abs(x - this.previousX), Math.abs(y - this.previousY));
            for (int i = 0; i <= steps; i++) {
                final float t = steps == 0 ? 0 : (float) i / steps;
                final int sx = Math.round(this.previousX + (x - this.previousX) * t);
                final int sy = Math.round(this.previousY + (y - this.previousY) * t);
                this.canvases.get(this.grid)[sy * this.grid + sx] = this.ink;
            }
        } else {
            this.canvases.get(this.grid)[y * this.grid + x] = this.ink;
        }
        this.previousX = x;
        this.previousY = y;
        return true;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent e, final boolean consumed) {
        if (e.button() == 0 || e.button() == 1) {
            // Left draws, right erases — decided once per stroke from the pressed button.
            this.ink = e.button() == 1 ? '0' : '1';
            // Fresh stroke: don't bridge back to the previous stroke's last cell.
            this.previousX = this.previousY = -1;
            // Only a press on the board starts a stroke; a press elsewhere falls through to the
            // buttons.
            if (this.paint(e.x(), e.y())) {
                this.drawing = true;
                return true;
            }
        }
        return super.mouseClicked(e, consumed);
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent e, final double dx, final double dy) {
        if (this.drawing) {
            // The return value is ignored, so a drag off the board is still consumed while
            // drawing.
            this.paint(e.x(), e.y());
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent e) {
        this.drawing = false;
        this.previousX = this.previousY = -1;
        return super.mouseReleased(e);
    }

    @Override
    public void onClose() {
        this.closeToRevealed(this.parent);
    }
}
