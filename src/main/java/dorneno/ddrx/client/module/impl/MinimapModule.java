/*
 * Builds a square minimap texture around the player and draws it with route, waypoint, player and
 * north overlays. It samples world columns a few at a time on each tick. tick() snaps the center
 * to the blocks-per-pixel step and shifts the grid buffers when that center moves. It then samples
 * cells from a wrapping cursor until a time budget or count cap runs out. Each column stores its
 * surface height and color and, in cave mode, up to MAX_FLOORS floor heights and colors, from
 * which composeSurface or composeCave shade the pixel. extractRenderState uploads changed pixels
 * and offsets the texture by the player's position within the snapped cell, so the view scrolls
 * smoothly between recenters.
 */
package dorneno.ddrx.client.module.impl;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationRoute;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.RouteFinder;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.MapArrow;
import dorneno.ddrx.client.render.MapShape;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.widget.GlassSlider;

/**
 * 小地图：按时间预算逐列采样地表高度与颜色（洞穴模式下还扫描各层地板），合成后作为动态纹理绘制。
 *
 * <ul>
 *   <li>像素缓冲复用，不每帧分配；采样按每 tick 的时间预算分摊。</li>
 *   <li>粗扫阶段把已采颜色临时铺到相邻未采样格作为预览。</li>
 *   <li>玩家移动时平移复用缓冲，只有像素变化才重传纹理。</li>
 * </ul>
 */
public final class MinimapModule extends OverlayModule {
    /** 洞穴模式每列最多记录的层数。 */
    private static final int MAX_FLOORS = 6;
    /**
     * Base color for cave-mode cells whose column recorded no floor; grain still varies it per
     * cell.
     */
    private static final int ROCK = 0xFF0B1118;
    /**
     * Extra cells added to the visible size so the grid is wider than the drawn view; the texture
     * offset in extractRenderState moves within this border while the player walks between
     * recenters.
     */
    private static final int MARGIN = 8;
    /**
     * Allowed view sizes in pixels; sizeOf snaps the configured size to the nearest entry, and the
     * size slider spans the first to the last.
     */
    private static final int[] SIZES = { 72, 96, 120, 144 };
    /**
     * Side length of every grid buffer in cells, kept equal to view plus MARGIN by the constructor
     * and by tick when the size setting changes.
     */
    private int grid = 96 + MARGIN;
    private int view = 96;
    /**
     * Key under which upload registers the dynamic texture and from which extractRenderState draws
     * it.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("dorneno", "dynamic/minimap");
    /** 洞穴可到达空间：流体或任何非完整方块；封装为常量避免每列分配谓词。 */
    private static final Predicate<BlockState> CAVE_SPACE =
            state -> !state.getFluidState().isEmpty() || !state.canOcclude();

    /** 当前合成的 ARGB 像素；scratch 为平移时使用的备用缓冲。 */
    private int[] pixels;
    /**
     * Each scratch array has the same length as its partner so swapBuffers can exchange them after
     * a shift.
     */
    private int[] scratch;

    /** 每格地表颜色，取自 WORLD_SURFACE 高度图处的方块，供浓淡计算与洞穴模式复用。 */
    private int[] surfaceRgb;
    private int[] scratchSurfaceRgb;
    /** 每格各层洞穴地板的颜色。 */
    private int[] floorRgb;
    private int[] scratchFloorRgb;
    /** 每格状态：0 未采、1 已扫地表、2 已扫全部解析层。 */
    private byte[] sampled;
    private byte[] scratchSampled;
    /**
     * Number of floors that scanCaves recorded per cell, 0 to MAX_FLOORS; it is read masked with
     * 255 because it is stored as a byte.
     */
    private byte[] floors;
    private byte[] scratchFloors;
    /**
     * World Y of the WORLD_SURFACE height per cell, raised to the level's minimum Y;
     * composeSurface compares it with the north neighbor for relief.
     */
    private short[] surfaceY;
    private short[] scratchSurfaceY;
    /**
     * Floor heights use MAX_FLOORS slots per cell, so cell i uses i*MAX_FLOORS up to
     * i*MAX_FLOORS+floors[i]-1, topmost floor first.
     */
    private short[] floorY;
    private short[] scratchFloorY;
    /**
     * Shared position reused by the sampling helpers; recordFloor sets it to the floor block and
     * fluidColor then reads it and moves it temporarily, so that call order matters.
     */
    private final BlockPos.MutableBlockPos pos;
    /**
     * Next grid index to sample; it wraps modulo grid*grid and goes back to 0 on a level or step
     * reset.
     */
    private int cursor;
    /**
     * World coordinates of the grid's center cell, always a multiple of step because tick
     * floor-divides and multiplies back.
     */
    private int centerX;
    private int centerZ;
    /** 当前每像素代表的世界方块数。 */
    private int step = 1;

    /** 仍未采样的格子数，用来调整每 tick 的工作量。 */
    private int pending;
    /** 洞穴模式上次重算颜色时的玩家高度。 */
    private int composeY = Integer.MIN_VALUE;
    /**
     * Level the buffers were filled for, compared by reference so that a world change forces a
     * reset; null marks the buffers as stale.
     */
    private Object level;
    private boolean cave;
    /**
     * Set whenever a pixel value changes; upload copies pixels into the texture only while it is
     * set.
     */
    private boolean dirty;
    /**
     * Running totals of sampling time and tick count, added to at the end of each active tick.
     */
    private long samplingNanos;
    private long samplingTicks;
    /**
     * Created lazily by upload at the current grid size; tick clears it on a size change so a
     * texture of the new size is made.
     */
    private DynamicTexture texture;
    /** 判定为地下时逐渐累积，否则较快回落，避免洞穴模式来回切换。 */
    private int caveVotes;

    /** 按当前 grid 重新分配全部工作缓冲。 */
    private void allocate() {
        // The floor arrays need MAX_FLOORS slots per cell: view 96 gives grid 104, which is 10816
        // cells and 64896 floor slots.
        int n = grid * grid;
        pixels = new int[n];
        scratch = new int[n];
        sampled = new byte[n];
        scratchSampled = new byte[n];
        surfaceY = new short[n];
        scratchSurfaceY = new short[n];
        surfaceRgb = new int[n];
        scratchSurfaceRgb = new int[n];
        floors = new byte[n];
        scratchFloors = new byte[n];
        floorY = new short[n * MAX_FLOORS];
        scratchFloorY = new short[n * MAX_FLOORS];
        floorRgb = new int[n * MAX_FLOORS];
        scratchFloorRgb = new int[n * MAX_FLOORS];
    }

    /**
     * Picks the SIZES entry closest to the stored size; ties keep the earlier, smaller entry
     * because the comparison is strict, so 108, which is 12 from both 96 and 120, gives 96.
     */
    private static int sizeOf(ModuleConfig c) {
        int want = c.extraInt("size", 96);
        int best = SIZES[0];
        for (int s : SIZES) if (Math.abs(s - want) < Math.abs(best - want)) best = s;
        return best;
    }

    /**
     * Any shape value other than "circle" gives the rounded square.
     */
    private boolean circle() { return "circle".equals(config().extraString("shape", "rounded")); }

    /**
     * Buffers are allocated for the default grid here, so tick and render can index them before
     * any resize.
     */
    public MinimapModule() { super("minimap"); allocate(); pos = new BlockPos.MutableBlockPos(); step = 1; composeY = Integer.MIN_VALUE; }

    @Override public Component displayName() { return Component.translatable("dorneno.minimap.name"); }
    @Override public Component description() { return Component.translatable("dorneno.minimap.description"); }
    @Override public ModuleSize measure(Font f, ModuleConfig c) { int size = sizeOf(c); return new ModuleSize(size, size); }
    /**
     * The circle shape paints its own rim and fill in extractRenderState, so the shared panel
     * background is used only for the rounded square.
     */
    @Override public boolean usesPanelBackground() { return !circle(); }
    @Override public boolean showsPanelSettings() { return true; }

    /**
     * Decides the mode with hysteresis. A ceiling dimension forces cave mode. Otherwise, a tick
     * counts as underground when, from two blocks above the player up to the surface, there are at
     * least six full collision blocks that are not leaves, and the player is below sea level or at
     * least 12 blocks under the surface.
     */
    private boolean caveMode(Minecraft mc, int playerY) {
        if (!config().extraBoolean("caves", true)) return false;
        // Ceiling dimensions return at once without changing caveVotes.
        if (mc.level.dimensionType().hasCeiling()) return true;
        int x = mc.player.getBlockX(), z = mc.player.getBlockZ();
        int surface = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        boolean underground = false;
        if (surface > playerY + 2 && !mc.level.canSeeSky(mc.player.blockPosition())) {
            int solid = 0;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The scan stops at six solid blocks, since only reaching six matters.
            for (int y = playerY + 2; y < surface && solid < 6; ++y) {
                pos.set(x, y, z);
                BlockState state = mc.level.getBlockState(pos);
                if (state.isCollisionShapeFullBlock(mc.level, pos) && !state.is(BlockTags.LEAVES)) solid++;
            }
            // 头顶需有足够实心方块，且低于海平面或距地表至少 12 格。
            underground = solid >= 6 && (playerY < mc.level.getSeaLevel() || surface - playerY >= 12);
        }
        // Votes rise by 1 and fall by 2 within 0..40: entering from zero takes 40 underground
        // ticks in a row, while leaving from a full count takes 20 ticks that are not underground.
        caveVotes = underground ? Math.min(40, caveVotes + 1) : Math.max(0, caveVotes - 2);
        if (!cave && caveVotes >= 40) return true;
        if (cave && caveVotes == 0) return false;
        // Between the two thresholds the current mode is kept.
        return cave;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // When disabled or outside a world, the buffers are wiped once and level is nulled so the
        // next active tick resets and samples again.
        if (!config().enabled || mc.level == null || mc.player == null) {
            if (level != null) { level = null; wipe(); dirty = true; }
            return;
        }
        int size = sizeOf(config());
        // A size change reallocates the buffers and drops the texture so upload recreates it;
        // level = null forces the reset branch below.
        if (size != view) {
            view = size; grid = size + MARGIN; allocate(); wipe(); level = null; texture = null;
        }
        int nextStep = Mth.clamp(config().extraInt("blocksPerPixel", 1), 1, 4);
        // The center snaps down to a multiple of step: player X -5 with step 4 gives floorDiv -2
        // and centerX -8, so the grid recenters only every step blocks.
        int nx = Math.floorDiv(mc.player.getBlockX(), nextStep) * nextStep, nz = Math.floorDiv(mc.player.getBlockZ(), nextStep) * nextStep;
        int playerY = mc.player.getBlockY();
        boolean nextCave = caveMode(mc, playerY);
        boolean reset = level != mc.level || step != nextStep;
        if (reset || nx != centerX || nz != centerZ || cave != nextCave) {
            // Shift in cells; with an unchanged step both centers are multiples of it, so the
            // division is exact, e.g. moving from 100 to 104 at step 4 gives dx 1.
            int dx = (nx - centerX) / nextStep, dz = (nz - centerZ) / nextStep;
            // Old data is kept only when nothing was reset and the shift leaves some overlap;
            // otherwise the cleared scratch takes over and every cell is sampled again.
            boolean keep = !reset && Math.abs(dx) < grid && Math.abs(dz) < grid;
            // The shifted copy goes into the scratch arrays and swapBuffers makes them current, so
            // moving allocates nothing.
            shiftIntoScratch(keep, dx, dz);
            swapBuffers();
            level = mc.level; centerX = nx; centerZ = nz; step = nextStep;
            // A mode switch recomposes cells that are already sampled at once; surface-only cells
            // show as dimmed placeholders in cave mode until they are scanned.
            if (cave != nextCave) { cave = nextCave; applyModePixels(playerY); } else cave = nextCave;
            if (reset) cursor = 0;
            // pending has to be recounted here because shifted-in cells arrive with state 0 and
            // the done threshold depends on the mode.
            recountPending(); dirty = true;
        }
        // Cave shading depends on the distance from the player's Y, so every scanned cell is
        // recolored when the player's block Y changes.
        if (cave && playerY != composeY) { composeY = playerY; recolorCaves(playerY); dirty = true; }
        long started = System.nanoTime();
        // 待采样格多时给较大的时间预算；全部采完后只做少量刷新。
        long budget = pending > grid * grid / 3 ? 5_500_000L : pending > 0 ? 3_200_000L : 250_000L;
        // With nothing pending the loop still samples up to 192 cells per tick in cursor order,
        // refreshing cells already on the map.
        int cap = pending > 0 ? 10_000 : 192;
        // A cell counts as done at state 1 in surface mode and at state 2 in cave mode.
        byte need = cave ? (byte) 2 : (byte) 1;
        ClientLevel world = mc.level;
        for (int count = 0; count < cap; ++count) {
            if (pending > 0) {
                int guard = 0, n = grid * grid;
                // While more than four rows' worth of cells remain, cells in odd columns or odd
                // rows are skipped, so the first pass samples every other cell in both directions,
                // a quarter of the grid.
                boolean coarse = pending > grid * 4;
                // guard limits the search to one full lap, so the loop ends even when every
                // remaining cell is skipped.
                while (guard < n && (sampled[cursor] >= need
                        || (coarse && ((cursor % grid) & 1) != 0
                        || coarse && ((cursor / grid) & 1) != 0))) {
                    cursor = (cursor + 1) % n;
                    guard++;
                }
                // If the parity lap found nothing, this lap ignores parity and stops at any cell
                // still below need.
                for (guard = 0; sampled[cursor] >= need && guard < n; ++guard) cursor = (cursor + 1) % n;
            }
            // The chosen cell is sampled even when nothing is pending, and the cursor then moves
            // past it.
            int index = cursor;
            cursor = (cursor + 1) % (grid * grid);
            int gx = index % grid, gz = index / grid;
            // Cell grid/2 maps to the center; with grid 104 and step 2, gx 0 gives wx = centerX -
            // 104.
            int wx = centerX + (gx - grid / 2) * step;
            int wz = centerZ + (gz - grid / 2) * step;
            sampleColumn(world, index, wx, wz, playerY, need);
            // 粗扫阶段把颜色临时铺到右、下相邻的未采样格。
            if (pending > grid * 4) stampPreview(index);
            // The budget is checked after each column, so the last column of a tick can run past
            // it.
            if (System.nanoTime() - started >= budget) break;
        }
        samplingNanos += System.nanoTime() - started;
        samplingTicks++;
    }

    /**
     * Samples one cell, lowers pending only when the cell crosses the need threshold, and marks
     * dirty only when the pixel value actually changed.
     */
    private void sampleColumn(ClientLevel world, int index, int wx, int wz, int playerY, byte need) {
        byte before = sampled[index]; int old = pixels[index];
        LevelChunk chunk = world.getChunkSource().getChunkNow(wx >> 4, wz >> 4);
        // An unloaded chunk leaves a blank pixel but still marks the cell done, so it is skipped
        // while work is pending and is resampled only by the idle refresh loop.
        if (chunk == null) { pixels[index] = 0; floors[index] = 0; sampled[index] = need; if (before < need) pending--; if (old != 0) dirty = true; return; }
        int lx = wx & 15, lz = wz & 15;
        // The chunk heightmap takes local coordinates 0..15, derived from the world coordinates by
        // masking with 15.
        int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
        if (top < world.getMinY()) top = world.getMinY();
        pos.set(wx, top, wz);
        surfaceY[index] = (short) top;
        surfaceRgb[index] = mapColor(world, chunk, lx, lz, top);
        if (!cave) {
            floors[index] = 0;
            // Surface sampling clears the floor count and sets state 1, even for a cell that was
            // cave-scanned before.
            sampled[index] = 1;
            pixels[index] = composeSurface(index, wx, wz);
        } else {
            scanCaves(world, chunk, index, wx, wz, lx, lz, top);
            sampled[index] = 2;
            pixels[index] = composeCave(index, wx, wz, playerY);
        }
        if (before < need && sampled[index] >= need) pending--;
        if (pixels[index] != old) dirty = true;
    }

    /**
     * 自顶向下按区段扫描：先找到第一个遮挡方块，再在每段空气或流体之下记录一层地板。
     * 全空区段与不含洞穴空间的区段整段跳过。
     */
    private void scanCaves(ClientLevel world, LevelChunk chunk, int index, int wx, int wz, int lx, int lz, int top) {
        // The section array is fetched once and indexed through sectionAt for each Y.
        LevelChunkSection[] sections = chunk.getSections();
        // In ceiling dimensions the scan always starts two blocks below the build top, whatever
        // the heightmap says; elsewhere it starts at the surface height.
        int minY = world.getMinY(), start = world.dimensionType().hasCeiling()
                ? Math.min(world.getMaxY() - 2, Math.max(top, world.getMaxY() - 2)) : top;
        int y = start;
        // The first phase walks down to the first occluding block, so floors are recorded only
        // beneath it.
        while (y >= minY) {
            LevelChunkSection section = sectionAt(world, sections, y);
            if (section == null) { y--; continue; }
            // Air-only sections are jumped in one step: y 70 in the section starting at 64
            // continues at 63.
            if (section.hasOnlyAir()) { y = sectionBottom(world, y) - 1; continue; }
            if (section.getBlockState(lx, y & 15, lz).canOcclude()) break;
            y--;
        }
        // inOpen marks a run of air or fluid above the current block; inFluid records whether that
        // run held fluid, so fluidColor can tint the floor.
        boolean inOpen = false, inFluid = false;
        int count = 0;
        while (y >= minY && count < MAX_FLOORS) {
            LevelChunkSection section = sectionAt(world, sections, y);
            // A missing section stops the scan and keeps the floors already found.
            if (section == null) break;
            int from = y, to = Math.max(minY, sectionBottom(world, y));
            if (section.hasOnlyAir()) { inOpen = true; inFluid = false; y = to - 1; continue; }
            // A section with no fluid and no non-occluding block is treated as solid, so an open
            // run above it ends on this section's top block.
            if (!section.maybeHas(CAVE_SPACE)) {
                if (inOpen) { count = recordFloor(world, section, index, count, wx, wz, lx, lz, from, inFluid); inOpen = inFluid = false; }
                y = to - 1; continue;
            }
            // Mixed sections are tested block by block; the first solid block under an open run
            // becomes a floor.
            for (int cy = from; cy >= to && count < MAX_FLOORS; --cy) {
                BlockState state = section.getBlockState(lx, cy & 15, lz);
                boolean fluid = !state.getFluidState().isEmpty(), open = fluid || !state.canOcclude();
                if (inOpen && !open) {
                    count = recordFloor(world, section, index, count, wx, wz, lx, lz, cy, inFluid);
                    inOpen = inFluid = false;
                } else if (open) {
                    inOpen = true; if (fluid) inFluid = true;
                }
            }
            y = to - 1;
        }
        // The count never exceeds MAX_FLOORS, so it fits in the byte.
        floors[index] = (byte) count;
    }

    /**
     * Stores the floor at slot index*MAX_FLOORS+count, e.g. slot 61 for the second floor of cell
     * 10, and returns the new count; it also sets pos for fluidColor.
     */
    private int recordFloor(ClientLevel world, LevelChunkSection section, int index, int count, int wx, int wz, int lx, int lz, int y, boolean fluid) {
        int slot = index * MAX_FLOORS + count;
        floorY[slot] = (short) y;
        pos.set(wx, y, wz);
        BlockState state = section.getBlockState(lx, y & 15, lz);
        floorRgb[slot] = fluidColor(world, section, lx, lz, y, fluid, state);
        return count + 1;
    }

    /**
     * Returns null above or below the build height and for indexes outside the array.
     */
    private static LevelChunkSection sectionAt(ClientLevel world, LevelChunkSection[] sections, int y) {
        if (world.isOutsideBuildHeight(y)) return null;
        int i = world.getSectionIndex(y);
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    /**
     * Lowest block Y of y's section, from the section index back to the section Y times 16: y -3
     * gives section -1 and -16.
     */
    private static int sectionBottom(ClientLevel world, int y) { return world.getSectionYFromSectionIndex(world.getSectionIndex(y)) << 4; }

    /**
     * Rebuilds the world position from the chunk origin plus the local offsets before reading the
     * state.
     */
    private int mapColor(ClientLevel world, LevelChunk chunk, int lx, int lz, int y) {
        pos.set(chunk.getPos().getMinBlockX() + lx, y, chunk.getPos().getMinBlockZ() + lz);
        return mapColor(world, chunk.getBlockState(pos), pos);
    }

    /**
     * Starts from the block's map color, then uses biome-averaged grass, foliage or water color
     * for those block kinds.
     */
    private static int mapColor(ClientLevel world, BlockState state, BlockPos at) {
        int rgb = state.getMapColor(world, at).col;
        if (state.getBlock() instanceof GrassBlock) rgb = BiomeColors.getAverageGrassColor(world, at);
        else if (state.getBlock() instanceof LeavesBlock) rgb = BiomeColors.getAverageFoliageColor(world, at);
        else if (state.getFluidState().is(FluidTags.WATER)) rgb = BiomeColors.getAverageWaterColor(world, at);
        return rgb;
    }

    /**
     * The north neighbor (index - grid) counts only once sampled; otherwise the cell's own height
     * gives a flat relief of 1.0.
     */
    private int composeSurface(int index, int wx, int wz) {
        int y = surfaceY[index], rgb = surfaceRgb[index];
        int north = index >= grid && sampled[index - grid] >= 1 ? surfaceY[index - grid] : y;
        return shade(rgb, relief(y, north) * grain(wx, wz, 0.006f));
    }

    private int composeCave(int index, int wx, int wz, int playerY) {
        int n = floors[index] & 255;
        if (n == 0) return shade(ROCK, grain(wx, wz, 0.010f));
        int base = index * MAX_FLOORS, y = floorY[base], rgb = floorRgb[base];
        int north = y;
        // The north neighbor's top floor counts only if that cell was cave-scanned and has at
        // least one floor.
        if (index >= grid && sampled[index - grid] >= 2 && (floors[index - grid] & 255) > 0) north = floorY[(index - grid) * MAX_FLOORS];
        // 取最上层地板着色，离玩家高度越远越暗。
        float depth = 1.0f - Mth.clamp(Math.abs(y - playerY) / 80.0f, 0.0f, 0.42f);
        // A floor 20 blocks from the player gives a depth of 0.75; at 34 or more blocks it stops
        // at 0.58.
        return shade(rgb, relief(y, north) * depth * grain(wx, wz, 0.005f));
    }

    /**
     * Copies this cell's color to its right, lower and lower-right neighbors as a coarse preview.
     */
    private void stampPreview(int index) {
        int gx = index % grid, gz = index / grid, color = pixels[index];
        preview(gx + 1, gz, color); preview(gx, gz + 1, color); preview(gx + 1, gz + 1, color);
    }

    private void preview(int gx, int gz, int color) {
        if (gx >= grid || gz >= grid) return;
        int i = gz * grid + gx;
        // Only never-sampled blank cells are filled, so a real sample is never overwritten and
        // later replaces the preview.
        if (sampled[i] == 0 && pixels[i] == 0) { pixels[i] = color; }
    }

    /**
     * For floors under fluid, reads the block just above the floor, from the same section when
     * possible and from the level otherwise. Water gives the biome water color. pos must already
     * hold the floor position, which recordFloor sets; it is moved up and back.
     */
    private int fluidColor(ClientLevel world, LevelChunkSection section, int lx, int lz, int y, boolean fluid, BlockState floor) {
        if (!fluid) return mapColor(world, floor, pos);
        int ay = y + 1; BlockState liquid = floor;
        if (!world.isOutsideBuildHeight(ay) && world.getSectionIndex(ay) == world.getSectionIndex(y)) liquid = section.getBlockState(lx, ay & 15, lz);
        else if (!world.isOutsideBuildHeight(ay)) {
            pos.set(pos.getX(), ay, pos.getZ()); liquid = world.getBlockState(pos); pos.set(pos.getX(), y, pos.getZ());
        }
        return liquid.getFluidState().is(FluidTags.WATER) ? BiomeColors.getAverageWaterColor(world, pos) : mapColor(world, liquid, pos);
    }

    /** 玩家高度变化后，只重算已做过洞穴扫描的格子。 */
    private void recolorCaves(int playerY) {
        // Only cells with state 2 have floor data, so other cells keep their pixels.
        for (int i = 0; i < grid * grid; ++i) if (sampled[i] >= 2) {
            int gx = i % grid, gz = i / grid;
            pixels[i] = composeCave(i, centerX + (gx - grid / 2) * step, centerZ + (gz - grid / 2) * step, playerY);
        }
    }

    /**
     * Recomposes every sampled cell for the new mode and records playerY so tick does not recolor
     * again at once.
     */
    private void applyModePixels(int playerY) {
        composeY = playerY;
        for (int i = 0; i < grid * grid; ++i) if (sampled[i] != 0) {
            int gx = i % grid, gz = i / grid;
            int wx = centerX + (gx - grid / 2) * step, wz = centerZ + (gz - grid / 2) * step;
            // Surface-only cells in cave mode show their surface color at 22 percent as a dim
            // placeholder.
            pixels[i] = cave ? (sampled[i] >= 2 ? composeCave(i, wx, wz, playerY) : shade(surfaceRgb[i], 0.22f * grain(wx, wz, 0.008f)))
                    : composeSurface(i, wx, wz);
        }
    }

    /**
     * Counts cells below the current mode's done threshold.
     */
    private void recountPending() { byte need = cave ? (byte) 2 : (byte) 1; pending = 0; for (byte s : sampled) if (s < need) pending++; }

    /**
     * Only pixels, sampled and floors are cleared; the height and color arrays are read only for
     * cells that sampled marks as filled.
     */
    private void wipe() {
        Arrays.fill(pixels, 0);
        Arrays.fill(sampled, (byte) 0);
        Arrays.fill(floors, (byte) 0);
        pending = grid * grid; cursor = 0; composeY = Integer.MIN_VALUE; cave = false;
    }

    /** 把旧数据平移进 scratch；不保留时全部清空。复用数组，不在移动时分配。 */
    private void shiftIntoScratch(boolean keep, int dx, int dz) {
        // Scratch is cleared first, so cells not covered by the shift arrive empty with state 0.
        Arrays.fill(scratch, 0); Arrays.fill(scratchSampled, (byte) 0);
        Arrays.fill(scratchFloors, (byte) 0);
        Arrays.fill(scratchSurfaceY, (short) 0); Arrays.fill(scratchSurfaceRgb, 0);
        Arrays.fill(scratchFloorY, (short) 0); Arrays.fill(scratchFloorRgb, 0);
        if (!keep) return;
        // Floor arrays shift with a stride of MAX_FLOORS, moving all slots of a cell together.
        blit(pixels, scratch, dx, dz, 1); blit(surfaceRgb, scratchSurfaceRgb, dx, dz, 1); blit(floorRgb, scratchFloorRgb, dx, dz, MAX_FLOORS);
        blit(surfaceY, scratchSurfaceY, dx, dz, 1); blit(floorY, scratchFloorY, dx, dz, MAX_FLOORS);
        blit(sampled, scratchSampled, dx, dz, 1); blit(floors, scratchFloors, dx, dz, 1);
    }

    /**
     * Exchanges each buffer with its scratch partner; after a shift the scratch side holds the old
     * data and is overwritten on the next shift.
     */
    private void swapBuffers() {
        int[] ip = pixels; pixels = scratch; scratch = ip;
        ip = surfaceRgb; surfaceRgb = scratchSurfaceRgb; scratchSurfaceRgb = ip;
        ip = floorRgb; floorRgb = scratchFloorRgb; scratchFloorRgb = ip;
        short[] sp = surfaceY; surfaceY = scratchSurfaceY; scratchSurfaceY = sp;
        sp = floorY; floorY = scratchFloorY; scratchFloorY = sp;
        byte[] bp = sampled; sampled = scratchSampled; scratchSampled = bp;
        bp = floors; floors = scratchFloors; scratchFloors = bp;
    }
    /**
     * Destination cell (x, z) takes source cell (x+dx, z+dz), so a move east by one cell slides
     * content one cell left; with grid 104 and dx 3, columns 0..100 are copied. Stride turns cells
     * into array elements.
     */
    private void blit(int[] src, int[] dst, int dx, int dz, int stride) {
        int begin = Math.max(0, -dx), end = Math.min(grid, grid - dx), width = (end - begin) * stride;
        if (width <= 0) return; int row = grid * stride;
        for (int z = Math.max(0, -dz); z < Math.min(grid, grid - dz); ++z)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }
    /**
     * Same shifted row copy as the int version, for short arrays.
     */
    private void blit(short[] src, short[] dst, int dx, int dz, int stride) {
        int begin = Math.max(0, -dx), end = Math.min(grid, grid - dx), width = (end - begin) * stride;
        if (width <= 0) return; int row = grid * stride;
        for (int z = Math.max(0, -dz); z < Math.min(grid, grid - dz); ++z)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }
    /**
     * Same shifted row copy as the int version, for byte arrays.
     */
    private void blit(byte[] src, byte[] dst, int dx, int dz, int stride) {
        int begin = Math.max(0, -dx), end = Math.min(grid, grid - dx), width = (end - begin) * stride;
        if (width <= 0) return; int row = grid * stride;
        for (int z = Math.max(0, -dz); z < Math.min(grid, grid - dz); ++z)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }

    /**
     * 7.5 percent brighter per block above the north neighbor, kept within 0.7..1.22: 2 blocks
     * higher gives 1.15 and 5 lower gives 0.7.
     */
    private static float relief(int y, int north) {
        return Mth.clamp(1.0f + (y - north) * 0.075f, 0.7f, 1.22f);
    }

    /** 给单一地表色增加稳定像素噪声，避免大面积地图颜色扁平。 */
    private static float grain(int wx, int wz, float amount) {
        // The low three bits of the mixed hash give -3..4 steps of amount, so 0.006 yields factors
        // from 0.982 to 1.024, always the same for a given block.
        int hash = wx * 0x1F1F1F1F ^ wz * 0x5F356495; hash ^= hash >>> 16; hash *= 0x45D9F3B; hash ^= hash >>> 16;
        return 1.0f + ((hash & 7) - 3) * amount;
    }

    /**
     * Each channel is scaled, rounded and capped to 0..255, and alpha is forced opaque; a channel
     * of 200 times 1.3 becomes 255.
     */
    private static int shade(int rgb, float factor) {
        return 0xFF000000 | (Mth.clamp(Math.round((rgb >> 16 & 255) * factor), 0, 255) << 16)
                | (Mth.clamp(Math.round((rgb >> 8 & 255) * factor), 0, 255) << 8)
                | Mth.clamp(Math.round((rgb & 255) * factor), 0, 255);
    }

    /**
     * Creates and registers the texture on first use, then copies pixels only when dirty.
     */
    private void upload() {
        Minecraft mc = Minecraft.getInstance();
        if (texture == null) {
            // The image covers the whole grid, margin included; the renderer picks the view window
            // through u and v.
            texture = new DynamicTexture(() -> "DorneNo minimap", new NativeImage(grid, grid, false));
            mc.getTextureManager().register(TEXTURE, texture);
            dirty = true;
        }
        if (!dirty) return;
        NativeImage image = texture.getPixels();
        if (image == null) return;
        // ARGB ints are written pixel by pixel, with grid z as the image row.
        for (int z = 0; z < grid; ++z) for (int x = 0; x < grid; ++x) {
            int c = pixels[z * grid + x];
            image.setPixel(x, z, c);
        }
        texture.upload();
        dirty = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
        int size = sizeOf(c); upload();
        Minecraft mc = Minecraft.getInstance(); LocalPlayer player = mc.player;
        double partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // The player position is interpolated by the partial tick; without a player the snapped
        // center is used.
        double px = player == null ? centerX : Mth.lerp(partial, player.xOld, player.getX());
        double pz = player == null ? centerZ : Mth.lerp(partial, player.zOld, player.getZ());
        boolean round = circle();
        // The circle's radius is half the view; the rounded square's corner radius is a sixth of
        // it, at most 7.
        int v0 = Math.min(view, size); float radius = round ? v0 / 2f : Math.min(7f, v0 / 6f);
        if (round) {
            MapShape.fill(g, x - 1, y, v0 + 2, v0 + 2, radius + 1, 0x38000000);
            ModuleConfig look = config();
            // With a visible outline the rim boosts its alpha 2.4 times up to 255, e.g. 64 becomes
            // 154.
            int rim = look.outlineEnabled && (look.outlineColor >>> 24) != 0
                    ? Math.min(255, Math.round((look.outlineColor >>> 24) * 2.4f)) << 24 | (look.outlineColor & 0xFFFFFF)
                    : UiPalette.isLightModule(look) ? 0xD0FFFFFF : 0xB0DCE8F5;
            int base = look.backgroundMode == BackgroundMode.CUSTOM_COLOR ? 0xFF000000 | look.customBackgroundColor
                    : UiPalette.isLightModule(look) ? 0xFFE8EEF4 : 0xFF10161E;
            MapShape.fill(g, x - 2, y - 2, v0 + 4, v0 + 4, radius + 2, rim);
            MapShape.fill(g, x - 1, y - 1, v0 + 2, v0 + 2, radius + 1, base);
        } else MapShape.fill(g, x, y, v0, v0, radius, 0xFF17202A);
        // Texture origin is half the margin plus the player's offset from the snapped center in
        // cells: grid 104, view 96, step 1 and a player 2.5 blocks east give u 6.5.
        float u = (float) ((grid - v0) / 2.0 + (px - centerX) / step), v = (float) ((grid - v0) / 2.0 + (pz - centerZ) / step);
        MapShape.texture(g, TEXTURE, x, y, v0, v0, radius, u, v, grid);
        float cx = x + v0 / 2f, cy = y + v0 / 2f;
        NavigationRoute route = RouteFinder.current(); Waypoint target = NavigationState.target();
        if (route != null && route.nodes().size() > 1) drawRoute(g, route, target, px, pz, x, y, v0, radius);
        for (Waypoint w : WaypointStore.currentDimension()) {
            // Markers are placed at block centers relative to the interpolated player, scaled by
            // step.
            float mx = cx + (float) ((w.x + 0.5 - px) / step), my = cy + (float) ((w.z + 0.5 - pz) / step);
            boolean dest = target != null && target.x == w.x && target.z == w.z;
            drawMarker(g, mx, my, w.color(0f), x, y, v0, radius, dest);
        }
        // The navigation target is drawn too when it matches none of this dimension's waypoints.
        if (target != null && WaypointStore.currentDimension().stream().noneMatch(w -> w.x == target.x && w.z == target.z))
            drawMarker(g, cx + (float) ((target.x + .5 - px) / step), cy + (float) ((target.z + .5 - pz) / step), target.color(0f), x, y, v0, radius, true);
        // 绘制已加载的其他玩家头像，跳过自己、隐身者与旁观者；洞穴模式只显示高度相近的玩家。
        if (player != null && mc.level != null && c.extraBoolean("players", true)) {
            for (AbstractClientPlayer other : mc.level.players()) {
                if (other == player || other.isRemoved()
                        || other.getUUID().equals(player.getUUID())
                        || other.getGameProfile().name().equalsIgnoreCase(player.getGameProfile().name())
                        || other.isInvisibleTo(player) || other.isSpectator()) continue;
                if (cave && Math.abs(other.getY() - player.getY()) > 12) continue;
                float mx = cx + (float) ((Mth.lerp(partial, other.xOld, other.getX()) - px) / step);
                float my = cy + (float) ((Mth.lerp(partial, other.zOld, other.getZ()) - pz) / step);
                // Heads are skipped unless they lie inside the shape with a 5 px inset.
                if (!MapShape.inside(mx, my, x, y, v0, radius, 5f)) continue;
                // The 8 px head is centered on the player with a backing one pixel larger on each
                // side.
                int hx = Math.round(mx) - 4, hy = Math.round(my) - 4;
                GlassPanel.fillRounded(g, hx - 1, hy - 1, hx + 9, hy + 9, 2, 0xE0101620);
                PlayerHeads.draw(g, other.getGameProfile().name(), other.getUUID(), hx, hy, 8);
            }
        }
        // Without a player the arrow uses a yaw of 180.
        float yaw = player == null ? 180f : player.getViewYRot((float) partial);
        MapArrow.draw(g, Math.round(cx), Math.round(cy), yaw, 0xFFFFFFFF, 1.45f);
        // The north label sits centered at the top, 3 px above the edge for the circle and 2 px
        // inside for the square.
        int nw = f.width("N") + 6, nx = Math.round(cx) - nw / 2, ny = y + (round ? -3 : 2);
        GlassPanel.fillRounded(g, nx, ny, nx + nw, ny + 11, 4, 0xD0141B24);
        g.text(f, "N", nx + 3, ny + 2, 0xFFFFFFFF, false);

        if (cave) {
            String label = Component.translatable("dorneno.minimap.cave").getString();
            // The cave label sits near the bottom edge, a little lower for the circle.
            int lw = f.width(label) + 6, lx = Math.round(cx) - lw / 2, ly = y + v0 - (round ? 9 : 13);
            GlassPanel.fillRounded(g, lx, ly, lx + lw, ly + 11, 4, 0xC0141B24);
            g.text(f, label, lx + 3, ly + 2, 0xFFCFD8E3, false);
        }
    }

    /**
     * Draws segments in two passes, dark 4x4 dots first and colored 2x2 dots second, so no shadow
     * covers another segment's color. Segments starting at an UNKNOWN node are skipped, and each
     * segment is colored by its starting node's kind.
     */
    private void drawRoute(GuiGraphicsExtractor g, NavigationRoute route, Waypoint target, double px, double pz, int x, int y, int size, float radius) {
        int land = target == null ? 0xFF7EB8FF : target.color(0f);
        float cx = x + size / 2f, cy = y + size / 2f;
        List<NavigationRoute.Node> nodes = route.nodes();
        for (int pass = 0; pass < 2; ++pass) for (int i = 0; i < nodes.size() - 1; ++i) {
            NavigationRoute.Node a = nodes.get(i), b = nodes.get(i + 1);
            if (a.kind() == NavigationRoute.Kind.UNKNOWN) continue;
            float ax = cx + (float) ((a.x() - px) / step), ay = cy + (float) ((a.z() - pz) / step);
            float bx = cx + (float) ((b.x() - px) / step), by = cy + (float) ((b.z() - pz) / step);
            // About one dot per map pixel of segment length, at least one.
            float len = (float) Math.hypot(bx - ax, by - ay); int steps = Math.max(1, (int) Math.ceil(len));
            int color = a.kind() == NavigationRoute.Kind.AIR ? 0xFFE8D48A :
                    a.kind() == NavigationRoute.Kind.WATER ? (route.usesBoat() ? 0xFF2EE6FF : 0xFF3A8CFF) :
                            a.kind() == NavigationRoute.Kind.BLUE_ICE ? 0xFF9BE8FF :
                                    a.kind() == NavigationRoute.Kind.ICE ? 0xFF7AD4FF : land;
            for (int s = 0; s <= steps; ++s) {
                float t = (float) s / steps, mx = ax + (bx - ax) * t, my = ay + (by - ay) * t;
                if (MapShape.inside(mx, my, x, y, size, radius, 2f)) {
                    int ix = Math.round(mx), iy = Math.round(my);
                    if (pass == 0) g.fill(ix - 2, iy - 2, ix + 2, iy + 2, 0x70101620);
                    else g.fill(ix - 1, iy - 1, ix + 1, iy + 1, color);
                }
            }
        }
    }

    /**
     * Markers outside the shape are hidden unless they are the destination, which is pinned to the
     * edge instead.
     */
    private void drawMarker(GuiGraphicsExtractor g, float mx, float my, int color, int x, int y, int size, float radius, boolean dest) {
        boolean in = MapShape.inside(mx, my, x, y, size, radius, 5f);
        if (!in) {
            if (!dest) return; float cx = x + size / 2f, cy = y + size / 2f, dx = mx - cx, dy = my - cy;
            // A 14-step binary search along the line from the center finds the farthest fraction
            // still inside with a 6 px inset.
            float lo = 0f, hi = 1f; for (int i = 0; i < 14; ++i) { float mid = (lo + hi) / 2f; if (MapShape.inside(cx + dx * mid, cy + dy * mid, x, y, size, radius, 6f)) lo = mid; else hi = mid; }
            mx = cx + dx * lo; my = cy + dy * lo;
        }
        int r = dest ? 3 : 2, ix = Math.round(mx), iy = Math.round(my);
        GlassPanel.fillRounded(g, ix - r - 1, iy - r - 1, ix + r + 2, iy + r + 2, r + 1, 0xE0101620);
        GlassPanel.fillRounded(g, ix - r, iy - r, ix + r + 1, iy + r + 1, r, 0xFF000000 | color);
        // The destination gets a white center pixel.
        if (dest) g.fill(ix, iy, ix + 1, iy + 1, -1);
    }

    @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        ModuleSettings.choice(h, c, "shape", Component.translatable("dorneno.minimap.shape"), new String[]{"rounded", "circle"}, v -> Component.translatable("dorneno.minimap.shape." + v));
        // The size slider runs from 72 to 144 in steps of 24, matching SIZES; the zoom slider
        // stores blocks per pixel from 1 to 4.
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), SIZES[0], SIZES[SIZES.length - 1], 24, sizeOf(c), v -> Component.translatable("dorneno.minimap.size", v.intValue()), v -> c.setExtra("size", (int) v)));
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), 1, 4, 1, Mth.clamp(c.extraInt("blocksPerPixel", 1), 1, 4), v -> Component.translatable("dorneno.minimap.zoom", v.intValue()), v -> c.setExtra("blocksPerPixel", (int) v)));
        ModuleSettings.toggle(h, c, "caves", Component.translatable("dorneno.minimap.caves"), true);
        ModuleSettings.toggle(h, c, "players", Component.translatable("dorneno.minimap.players"), true);
    }

}
