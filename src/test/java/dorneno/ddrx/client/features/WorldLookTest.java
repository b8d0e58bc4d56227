/*
 * Checks three world-look modules: a fixed time of day read back from the level's clock, leaf
 * tinting in cold biomes read from the block colour lookup, and a recoloured loading overlay read
 * from the shapes a frame drew. Each test sets the module's config values before enabling it and
 * asserts the effect. It then disables the module and asserts that the unmodded result comes back.
 * The teardown disables all three, removes any overlay and ticks, so no test inherits another's
 * look.
 */
package dorneno.ddrx.client.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class WorldLookTest {
    /**
     * The loading test finds the logo draw by this texture name.
     */
    private static final String LOGO = "minecraft:textures/gui/title/mojangstudios.png";

    @AfterEach
    void off() {
        for (final String id : List.of(WorldLook.DAY_NIGHT, WorldLook.SNOWY_LEAVES, WorldLook.MOJANG_SCREEN)) {
            OverlayModuleRegistry.byId(id).config().enabled = false;
        }
        // Clearing the overlay keeps the loading overlay from the last test out of later frames.
        Minecraft.getInstance().gui.setOverlay(null);
        StandInGame.run("tick 1");
    }

    @Test
    void fixedTimeOfDayReplacesTheTimeWithinTheDay() {
        StandInGame.run("join");
        final Minecraft mc = Minecraft.getInstance();
        final ModuleConfig cfg = OverlayModuleRegistry.byId(WorldLook.DAY_NIGHT).config();
        cfg.setExtra("time", 18000);
        cfg.enabled = true;
        // After three ticks the clock must report exactly the configured 18000.
        StandInGame.run("tick 3");
        assertEquals(18000, mc.level.clockManager().getTotalTicks());

        cfg.enabled = false;
        StandInGame.run("tick 1");
        // Disabled, the clock follows the level's game time again.
        assertEquals(mc.level.getGameTime(), mc.level.clockManager().getTotalTicks());
    }

    @Test
    void snowyLeavesWhitenLeavesInColdBiomesOnly() {
        StandInGame.run("join");
        final Minecraft mc = Minecraft.getInstance();
        final ModuleConfig cfg = OverlayModuleRegistry.byId(WorldLook.SNOWY_LEAVES).config();
        cfg.setExtra("amount", 100);
        cfg.enabled = true;
        StandInGame.run("tick 1");
        final BlockPos pos = new BlockPos(3, 64, 3);
        final int plainsFoliage = 0xFF77AB2F;
        // The starting biome is not snowy, so even at amount 100 the leaves keep the plains
        // foliage colour.
        assertEquals(plainsFoliage, mc.getBlockColors().getColor(Blocks.OAK_LEAVES.defaultBlockState(), mc.level, pos, 0));

        mc.level.setBiome(ClientLevel.SNOWY_PLAINS);
        assertEquals(0xFFEEF3F7, mc.getBlockColors().getColor(Blocks.OAK_LEAVES.defaultBlockState(), mc.level, pos, 0));
        // Only leaves get snow.
        assertEquals(0xFF91BD59, mc.getBlockColors().getColor(Blocks.GRASS_BLOCK.defaultBlockState(), mc.level, pos, 0));

        // The biome stays snowy from here on, yet the plains foliage colour is expected back once
        // the module is off.
        cfg.enabled = false;
        StandInGame.run("tick 1");
        assertEquals(plainsFoliage, mc.getBlockColors().getColor(Blocks.OAK_LEAVES.defaultBlockState(), mc.level, pos, 0));
    }

    @Test
    void loadingScreenTakesTheChosenGradientAndForegroundColour() {
        StandInGame.run("leave");
        final Minecraft mc = Minecraft.getInstance();
        final ModuleConfig cfg = OverlayModuleRegistry.byId(WorldLook.MOJANG_SCREEN).config();
        cfg.setTextColor("background", 0xFF112233);
        cfg.setExtra("colorEnd.background", 0xFF445566);
        cfg.setExtra("colorMode.background", "GRADIENT");
        // With automatic text colour off, the chosen text colour must tint both the logo and the
        // bar fill, as the asserts below check.
        cfg.setExtra("autoText", false);
        cfg.setTextColor("text", 0xFF00FF00);
        cfg.enabled = true;

        mc.gui.setOverlay(new LoadingOverlay(false));
        // The gradient's fill must cover the whole 640 x 360 window, drawn with the start colour
        // 0xFF112233.
        List<DrawnShape> shapes = frame();
        assertTrue(shapes.stream().anyMatch(s -> s.what().equals("fill") && s.color() == 0xFF112233
                && s.x1() == 0 && s.y1() == 0 && s.x2() == 640 && s.y2() == 360), "no gradient background");
        // The logo tint is compared without its alpha byte.
        assertTrue(shapes.stream().anyMatch(s -> s.what().equals(LOGO) && (s.color() & 0xFFFFFF) == 0x00FF00), "logo not recoloured");
        assertTrue(shapes.stream().anyMatch(s -> s.what().equals("fill") && s.color() == 0xFF00FF00), "bar not recoloured");

        cfg.enabled = false;
        // A fresh overlay is set so the next frame draws it with the module off.
        mc.gui.setOverlay(new LoadingOverlay(false));
        shapes = frame();
        assertFalse(shapes.stream().anyMatch(s -> s.color() == 0xFF112233));
        // With the module off, no shape carries the background start colour, and the logo is drawn
        // white.
        assertTrue(shapes.stream().anyMatch(s -> s.what().equals(LOGO) && (s.color() & 0xFFFFFF) == 0xFFFFFF));
    }

    /**
     * Renders one frame and returns every shape it drew, fills and textures alike.
     */
    private static List<DrawnShape> frame() {
        StandInGame.run("frame");
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes();
    }
}
