package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Saturation, looked-at block, armour, status effects and custom crosshair. */
class PlayerStatusModulesTest {
    /**
     * cleanUp disables each id in this list, so a test that enables a module not named here leaves
     * it running for later tests.
     */
    private static final List<String> MODULES = List.of("saturation", "block_indicator", "armor", "effects", "crosshair");
    /**
     * Gold fills are matched by exact ARGB equality, so a shape in a similar but different colour
     * is not counted as a saturation outline.
     */
    private static final int GOLD = 0xFFDAA520;

    private Minecraft mc;

    @BeforeEach
    void inAWorldFacingSouth() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        // Yaw 0 faces positive z (south) and pitch 0 is level, so the block placed at z 2 in the
        // block indicator test is the one looked at.
        mc.player.setYRot(0f);
        mc.player.setXRot(0f);
        // With animations off, overlays appear at full strength in the first frame instead of
        // fading in over several.
        ConfigManager.get().overlayAnimationsEnabled = false;
    }

    @AfterEach
    void cleanUp() {
        MODULES.forEach(id -> OverlayModuleRegistry.byId(id).config().enabled = false);
        ConfigManager.get().overlayAnimationsEnabled = true;
        mc.options.keyAttack.setDown(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /**
     * Reads only the most recent frame, so callers draw a frame first; the result is empty when
     * nothing with that key was drawn.
     */
    private static List<DrawnShape> shapes(final String what) {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes().stream()
                .filter(shape -> shape.what().equals(what)).toList();
    }

    @Test
    void saturationOutlinesTheFoodBarAndPreviewsTheHeldFood() {
        mc.player.getFoodData().setFoodLevel(15);
        mc.player.getFoodData().setSaturation(5f);
        StandInGame.frameText();
        // Baseline with the module off: no gold fill, so any gold found later comes from the
        // module.
        assertTrue(shapes("fill").stream().noneMatch(shape -> shape.color() == GOLD));

        StandInGame.enable("saturation");
        StandInGame.frameText();
        // The bar's right end is at 411 (GUI 640 wide); 5 saturation outlines icons 1, 2 and half of 3.
        final List<DrawnShape> gold = shapes("fill").stream().filter(shape -> shape.color() == GOLD).toList();
        assertFalse(gold.isEmpty());
        // Worked: the right end is 411 and three 8-pixel icons reach back to 411 - 24 = 387; x2
        // may be 412 because a fill ending at the last pixel has an exclusive right edge.
        assertTrue(gold.stream().allMatch(pixel -> pixel.x1() >= 411 - 3 * 8 && pixel.x2() <= 412), gold.toString());

        // Bread (5 hunger) fills the bar exactly: icons 8 to 10 are previewed tinted.
        mc.player.getInventory().setItem(0, new ItemStack(Items.BREAD));
        try {
            StandInGame.frameText();
            // Food 15 plus bread's 5 makes 20; the icons covering points 15 to 20 (8, 9 and 10)
            // are the tinted ones, and -1 is the untinted white, so exactly three differ from it.
            assertEquals(3, shapes("minecraft:hud/food_full").stream().filter(shape -> shape.color() != -1).count());
        } finally {
            mc.player.getInventory().setItem(0, ItemStack.EMPTY);
            // Food goes back to a full 20 so later tests do not start with a partly empty bar.
            mc.player.getFoodData().setFoodLevel(20);
        }
    }

    @Test
    void saturationAddsHungerAndSaturationIconsToFoodTooltips() {
        final ItemStack bread = new ItemStack(Items.BREAD);
        // A fresh 640x360 extractor captures only this tooltip, apart from the game frame.
        GuiGraphicsExtractor tooltip = new GuiGraphicsExtractor(640, 360);
        tooltip.setTooltipForNextFrame(mc.font, bread, 100, 100);
        // Without the module the tooltip is just the item name with no icons.
        assertEquals(List.of("Bread"), tooltip.drawnText());
        assertTrue(tooltip.drawnShapes().isEmpty());

        StandInGame.enable("saturation");
        tooltip = new GuiGraphicsExtractor(640, 360);
        tooltip.setTooltipForNextFrame(mc.font, bread, 100, 100);
        // 5 hunger: two full shanks and a half one; 6 saturation: three gold outlines below them.
        final List<String> icons = tooltip.drawnShapes().stream().map(DrawnShape::what).filter(what -> what.startsWith("minecraft:")).toList();
        assertEquals(List.of("minecraft:hud/food_full", "minecraft:hud/food_full", "minecraft:hud/food_half"), icons);
        final List<DrawnShape> gold = tooltip.drawnShapes().stream().filter(shape -> shape.color() == GOLD).toList();
        // The tooltip is placed at 100, 100, so the outlines start at x 111 or beyond, end within
        // three icon widths, and sit from y 107 down, below the name.
        assertTrue(!gold.isEmpty() && gold.stream().allMatch(pixel -> pixel.x1() >= 111 && pixel.x2() <= 112 + 2 * 8 + 10 && pixel.y1() >= 107),
                gold.toString());
    }

    @Test
    void blockIndicatorNamesTheLookedAtBlockAndTheMiningProgress() {
        final BlockPos ahead = new BlockPos(0, 65, 2);
        mc.level.setBlock(ahead, Blocks.STONE.defaultBlockState());
        StandInGame.enable("block_indicator");
        try {
            List<String> drawn = StandInGame.frameText();
            assertTrue(drawn.contains("Stone"), String.valueOf(drawn));
            // Exactly one block icon, keyed by the block's id.
            assertTrue(shapes("minecraft:stone").size() == 1, "no block icon");

            mc.options.keyAttack.setDown(true);
            // With attack held for nine ticks the test expects exactly 45%, so any change in
            // mining speed or rounding shows up here.
            StandInGame.run("tick 9");
            drawn = StandInGame.frameText();
            assertTrue(drawn.contains("45%"), String.valueOf(drawn));

            // Looking up at the sky: nothing to show.
            mc.options.keyAttack.setDown(false);
            // Pitch -90 looks straight up, where no block is hit.
            mc.player.setXRot(-90f);
            drawn = StandInGame.frameText();
            assertFalse(drawn.contains("Stone"), String.valueOf(drawn));
        } finally {
            // Removing the stone restores flat ground for the other tests.
            mc.level.setBlock(ahead, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void armorShowsWornItemsWithTheirDurability() {
        final ModuleConfig cfg = StandInGame.enable("armor");
        final ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        // Diamond helmet durability is 363, so 100 damage leaves 263; the boots are undamaged at
        // 429.
        helmet.setDamageValue(100);
        // Slot 39 is the head and slot 36 the feet in the player's inventory.
        mc.player.getInventory().setItem(39, helmet);
        mc.player.getInventory().setItem(36, new ItemStack(Items.DIAMOND_BOOTS));
        try {
            List<String> drawn = StandInGame.frameText();
            assertTrue(drawn.contains("263/363") && drawn.contains("429/429"), String.valueOf(drawn));
            assertEquals(1, shapes("minecraft:diamond_helmet").size());
            assertEquals(1, shapes("minecraft:diamond_boots").size());
            // Empty slots take no cell.
            assertEquals(0, shapes("minecraft:diamond_chestplate").size());

            cfg.setExtra("healthMode", "PERCENT");
            drawn = StandInGame.frameText();
            // Worked: 263 / 363 is about 72.4%, drawn as 72%; the undamaged boots show 100%.
            assertTrue(drawn.contains("72%") && drawn.contains("100%"), String.valueOf(drawn));
        } finally {
            cfg.extra.remove("healthMode");
            mc.player.getInventory().setItem(39, ItemStack.EMPTY);
            mc.player.getInventory().setItem(36, ItemStack.EMPTY);
        }
    }

    @Test
    void armorWithNothingWornShowsAPlaceholderOnlyWithHideWhenEmptyOff() {
        final ModuleConfig cfg = StandInGame.enable("armor");
        try {
            // The default hides the placeholder when nothing is worn; only hideEmpty false shows
            // "No armor".
            assertFalse(StandInGame.frameText().contains("No armor"));
            cfg.setExtra("hideEmpty", false);
            assertTrue(StandInGame.frameText().contains("No armor"));
        } finally {
            cfg.extra.remove("hideEmpty");
        }
    }

    private static boolean vanillaEffectIcon() {
        // The vanilla effect icon is drawn 18 wide and the module's own icon 9 wide, which tells
        // them apart.
        return shapes("minecraft:mob_effect/speed").stream().anyMatch(shape -> shape.x2() - shape.x1() == 18);
    }

    @Test
    void effectsListsActiveEffectsLongestFirstInPlaceOfTheVanillaIcons() {
        // 20 * 90 ticks is 1:30; speed gets 20 * 180 = 3:00 and amplifier 1, drawn as "II", so it
        // lasts longer and must be listed first.
        mc.player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20 * 90, 0));
        mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 20 * 180, 1));
        try {
            StandInGame.frameText();
            assertTrue(vanillaEffectIcon());

            StandInGame.enable("effects");
            final List<String> drawn = StandInGame.frameText();
            final int speed = drawn.indexOf("Speed II 3:00");
            final int strength = drawn.indexOf("Strength 1:30");
            assertTrue(speed >= 0 && strength > speed, String.valueOf(drawn));
            assertFalse(vanillaEffectIcon());
            assertTrue(shapes("minecraft:mob_effect/speed").stream().anyMatch(shape -> shape.x2() - shape.x1() == 9));
        } finally {
            // Removing the effects keeps vanilla effect icons out of later frames.
            mc.player.removeAllEffects();
        }
    }

    @Test
    void customCrosshairReplacesTheVanillaOneInFirstPersonOnly() {
        StandInGame.frameText();
        // Baseline: the vanilla crosshair sprite is drawn once.
        assertEquals(1, shapes("minecraft:hud/crosshair").size());

        final ModuleConfig cfg = StandInGame.enable("crosshair");
        // A distinct colour lets the cross's arm fills be picked out of all fills.
        cfg.setTextColor("crosshair", 0xFF30D0FF);
        try {
            StandInGame.frameText();
            assertEquals(0, shapes("minecraft:hud/crosshair").size());
            // Arms of the default cross around the middle of the 640x360 GUI.
            final List<DrawnShape> arms = shapes("fill").stream().filter(shape -> shape.color() == 0xFF30D0FF).toList();
            // One arm ends at or left of x 320 and the next starts at or right of it, both
            // spanning y 180, so the cross straddles the middle.
            assertTrue(arms.stream().anyMatch(arm -> arm.x2() <= 320 && arm.y1() <= 180 && 180 <= arm.y2()), arms.toString());
            assertTrue(arms.stream().anyMatch(arm -> arm.x1() >= 320 && arm.y1() <= 180 && 180 <= arm.y2()), arms.toString());

            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            StandInGame.frameText();
            // In third person no fill has the custom colour; whether the vanilla crosshair returns
            // is not checked here.
            assertTrue(shapes("fill").stream().noneMatch(shape -> shape.color() == 0xFF30D0FF));
        } finally {
            cfg.clearTextColor("crosshair");
        }
    }
}
