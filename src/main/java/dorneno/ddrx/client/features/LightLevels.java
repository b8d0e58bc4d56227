package dorneno.ddrx.client.features;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleKeyBind;

/** Light level display: shows the block-light level on standable spots around the player,
 *  toggled by the module's key. The colour marks monster spawning:
 *  red — monsters can spawn here (block light within the limit and low sky light);
 *  yellow — spawnable by block light, but the sky light is high; green — not spawnable. */
public final class LightLevels {
    public static final String ID = "light_levels";

    /** When set, the floor block's own spawn rule is checked as well. */
    private static final boolean MODERN_SPAWN_RULE = true;
    /** Sky-light level at or below which a spawnable spot is marked red. */
    private static final int LEGACY_SPAWN_LIGHT = 7;

    private static final int RED = 0xFF3B3B;
    private static final int YELLOW = 0xFFC83B;
    private static final int GREEN = 0x4CD964;

    private record Mark(int x, int y, int z, int level, int color) {}

    /** Marks for the renderer. Empty list outside the world / off. */
    private static volatile List<Mark> marks = List.of();
    private static boolean shown;
    private static boolean keyWasDown;
    private static int rescan;

    private LightLevels() {}

    private static ModuleConfig cfg() {
        return ConfigManager.get().moduleConfig(ID);
    }

    public static boolean visible() {
        return shown && cfg().enabled;
    }

    public static void tick(Minecraft mc) {
        ModuleConfig c = cfg();
        if (!c.enabled || mc.level == null || mc.player == null) {
            shown = false;
            marks = List.of();
            keyWasDown = false;
            return;
        }
        // Toggle on key press (edge only); ignored while a screen is open.
        boolean down = mc.gui.screen() == null && ModuleKeyBind.isBound(c) && ModuleKeyBind.isDown(c);
        if (down && !keyWasDown) {
            shown = !shown;
            // Setting this to 0 makes the next decrement go to -1, so a scan runs right away on
            // the same tick.
            rescan = 0;
            if (mc.gui != null) mc.gui.hud.setOverlayMessage(
                    Component.translatable(
                            shown ? "dorneno.module.light_levels.on" : "dorneno.module.light_levels.off"), false);
        }
        keyWasDown = down;
        if (!shown) {
            marks = List.of();
            return;
        }
        // Rescan every 10 ticks rather than every tick.
        if (--rescan > 0) return;
        rescan = 10;
        marks = scan(mc, c);
    }

    private static List<Mark> scan(Minecraft mc, ModuleConfig c) {
        // The radius is clamped to 6..32 to bound the scan cost; at 32 it covers about 3,200
        // columns times 15 heights.
        int radius = Mth.clamp(c.extraInt("radius", 14), 6, 32);
        boolean spawnableOnly = c.extraBoolean("spawnableOnly", false);

        ClientLevel level = mc.level;
        DimensionType type = level.dimensionType();
        int limit = type.monsterSpawnBlockLightLimit();
        boolean sky = type.hasSkyLight();

        BlockPos center = mc.player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
        List<Mark> out = new ArrayList<>();

        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++) {
            // Columns outside the circle are skipped, so the area is round rather than square.
            if (dx * dx + dz * dz > radius * radius) continue; // round radius, not square
            // from 8 blocks below the player to 6 above
            for (int dy = -8; dy <= 6; dy++) {
                pos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                below.set(pos.getX(), pos.getY() - 1, pos.getZ());
                if (!standable(level, pos, below)) continue;

                int block = level.getBrightness(LightLayer.BLOCK, pos);
                int skyLight = sky ? level.getBrightness(LightLayer.SKY, pos) : 0;

                // The block-light limit comes from the dimension type, so it can differ between
                // dimensions.
                boolean spawnable = canSpawnOn(level, below) && block <= limit;
                int color;
                // In dimensions without sky light, skyLight is 0, so every spawnable spot there is
                // red.
                if (spawnable && skyLight <= LEGACY_SPAWN_LIGHT) color = RED;
                else if (spawnable) color = YELLOW;
                else color = GREEN;

                if (spawnableOnly && color == GREEN) continue;
                out.add(new Mark(pos.getX(), pos.getY(), pos.getZ(), block, color));
            }
        }
        return out;
    }

    /** Whether a mob could stand at pos: no collision and no fluid at the feet, and a sturdy
     *  top face on the block below. */
    private static boolean standable(Level level, BlockPos pos, BlockPos below) {
        BlockState feet = level.getBlockState(pos);
        if (!feet.getCollisionShape(level, pos).isEmpty() || !feet.getFluidState().isEmpty())
            return false;
        BlockState floor = level.getBlockState(below);
        return floor.isFaceSturdy(level, below, Direction.UP);
    }

    /** Whether a zombie could spawn on the block below: head space clear and the floor block
     *  allows spawning. A failing check counts as spawnable. */
    private static boolean canSpawnOn(Level level, BlockPos below) {
        // This is two blocks above the floor, the space a zombie's head would take.
        BlockPos head = below.above(2);
        if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty()) return false;
        if (!MODERN_SPAWN_RULE) return true;
        try {
            return level.getBlockState(below).isValidSpawn(level, below,
                    EntityTypes.ZOMBIE);
        } catch (RuntimeException | LinkageError ignored) {
            return true; // a failing check marks the spot instead of crashing
        }
    }

    // 3x5 digit bitmaps, rows top to bottom, 3 bits per row.
    private static final int[] DIGITS = {
            0b111_101_101_101_111, 0b010_110_010_010_111, 0b111_001_111_100_111,
            0b111_001_111_001_111, 0b101_101_111_001_001, 0b111_100_111_001_111,
            0b111_100_111_101_111, 0b111_001_001_001_001, 0b111_101_111_101_111,
            0b111_101_111_001_111,
    };

    /** Emits, relative to the camera, a translucent tile and the light-level digits for each mark. */
    public static void emit(PoseStack.Pose pose, VertexConsumer buffer, double camX, double camY, double camZ) {
        if (!visible()) return;
        for (Mark m : marks) {
            float x = (float) (m.x() - camX);
            // The tile is lifted slightly above the floor to avoid z-fighting.
            float y = (float) (m.y() - camY) + 0.012f;
            float z = (float) (m.z() - camZ);
            int c = m.color();
            // Translucent coloured square.
            tile(pose, buffer, x + 0.1f, y, z + 0.1f, x + 0.9f, z + 0.9f, 0x46000000 | c);
            // Digits of the light level, 0.07-block pixels, centred on the tile.
            String text = Integer.toString(m.level());
            float px = 0.07f;
            // Each glyph is 3 pixels wide with 1 pixel of gap; for example, "12" is 2 * 3 * 0.07 +
            // 0.07 = 0.49 blocks.
            float width = text.length() * 3 * px + (text.length() - 1) * px;
            float sx = x + 0.5f - width / 2f;
            // The glyphs are 5 pixels deep, so they are offset by half of that to sit centred.
            float sz = z + 0.5f - 2.5f * px;
            for (int i = 0; i < text.length(); i++) {
                // Light levels are never negative, so every character is a digit from 0 to 9.
                int glyph = DIGITS[text.charAt(i) - '0'];
                for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++) {
                    // Bit 14 is the top-left pixel; for example, row 0, col 0 gives a shift of 4 *
                    // 3 + 2 = 14.
                    if ((glyph >> ((4 - row) * 3 + (2 - col)) & 1) == 0) continue;
                    float gx = sx + (i * 4 + col) * px;
                    float gz = sz + row * px;
                    tile(pose, buffer, gx, y + 0.002f, gz, gx + px, gz + px, 0xF0000000 | c);
                }
            }
        }
    }

    /** One horizontal quad facing up, with full-bright lightmap. */
    private static void tile(PoseStack.Pose pose, VertexConsumer buffer,
                             float x1, float y, float z1, float x2, float z2, int color) {
        // A lightmap value of 240 draws the tiles at full brightness whatever the light around
        // them is.
        buffer.addVertex(pose, x1, y, z1).setColor(color).setUv(0, 0).setUv1(0, 10).setUv2(240, 240)
                .setNormal(pose, 0, 1, 0);
        buffer.addVertex(pose, x1, y, z2).setColor(color).setUv(0, 1).setUv1(0, 10).setUv2(240, 240)
                .setNormal(pose, 0, 1, 0);
        buffer.addVertex(pose, x2, y, z2).setColor(color).setUv(1, 1).setUv1(0, 10).setUv2(240, 240)
                .setNormal(pose, 0, 1, 0);
        buffer.addVertex(pose, x2, y, z1).setColor(color).setUv(1, 0).setUv1(0, 10).setUv2(240, 240)
                .setNormal(pose, 0, 1, 0);
    }
}
