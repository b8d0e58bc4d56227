/*
 * Checks that auto walk steers the player along the navigation route by pressing the movement keys
 * and lets them go when it stops. Setup joins a flat world, builds a three-high stone wall at x 5
 * from z -4 to 4, and turns on auto_walk with riskAccepted set. Each test starts NavigationState
 * on a waypoint, toggles AutoWalk on, then ticks until the target is cleared or a tick limit is
 * reached. Tests that depend on the background planner poll RouteFinder.fineActive for up to 30 s
 * before walking. Cleanup stops navigation and toggles walking off if it is still engaged.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.Screens;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class AutoWalkTest {
    private Minecraft mc;

    @BeforeEach
    void flatWorldWithAWall() {
        StandInGame.run("join", "tick 1");
        mc = Minecraft.getInstance();
        // Three blocks high, so it can only be walked around.
        for (int z = -4; z <= 4; z++) {
            for (int y = 64; y <= 66; y++) {
                mc.level.setBlock(new BlockPos(5, y, z), Blocks.STONE.defaultBlockState());
            }
        }
        final ModuleConfig cfg = OverlayModuleRegistry.byId("auto_walk").config();
        cfg.setExtra("riskAccepted", true);
        cfg.enabled = true;
    }

    @AfterEach
    void stopWalking() {
        NavigationState.stop();
        // toggle flips the state, so it is called only when engaged; otherwise it would start
        // walking instead.
        if (AutoWalk.engaged()) {
            AutoWalk.toggle();
        }
    }

    /**
     * The target at x 12 lies straight behind the wall, so a direct line would run into it.
     */
    private static Waypoint target() {
        final Waypoint waypoint = new Waypoint();
        waypoint.x = 12;
        waypoint.y = 64;
        waypoint.z = 0;
        return waypoint;
    }

    @Test
    void walksAroundTheWallToTheWaypointAndReleasesTheKeysOnArrival() {
        NavigationState.start(target());
        AutoWalk.toggle();
        assertTrue(AutoWalk.engaged());
        boolean pressedForward = false;
        double widest = 0;
        // Arrival clears the target and ends the loop; 600 ticks is the cap.
        for (int tick = 0; tick < 600 && NavigationState.target() != null; tick++) {
            StandInGame.run("tick 1");
            // Records whether forward was down on any tick, not just the last.
            pressedForward |= mc.options.keyUp.isDown();
            widest = Math.max(widest, Math.abs(mc.player.getZ()));
        }
        assertTrue(pressedForward);
        assertNull(NavigationState.target(), "did not arrive");
        // x above 9 is past the wall at x 5.
        assertTrue(mc.player.getX() > 9, "player at " + mc.player.getX());
        // The wall covers z -4 to 5; a player 0.6 wide passes it only beyond z -4.3.
        assertTrue(widest >= 4.3, "went through the wall instead of around it");
        // On arrival walking disengages, and forward and sprint are both released.
        assertFalse(AutoWalk.engaged());
        assertFalse(mc.options.keyUp.isDown());
        assertFalse(mc.options.keySprint.isDown());
    }

    @Test
    void togglingOffReleasesTheKeysAtOnce() {
        NavigationState.start(target());
        AutoWalk.toggle();
        // The camera turns toward the route frame by frame before walking starts.
        for (int tick = 0; tick < 20 && !mc.options.keyUp.isDown(); tick++) {
            StandInGame.run("tick 1");
        }
        assertTrue(mc.options.keyUp.isDown());
        AutoWalk.toggle();
        assertFalse(AutoWalk.engaged());
        // Forward is released the moment walking is toggled off, with no tick in between.
        assertFalse(mc.options.keyUp.isDown());
    }

    @Test
    void theKeyTheSettingsPageNamesStopsWalking() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId("auto_walk").config();
        Screens.moduleSettings("auto walk");
        // The settings page shows the hint about the bound key before the binding is tested.
        assertTrue(Screens.frame().stream().anyMatch(drawn -> drawn.text().startsWith("Press the key above at any time")));
        mc.gui.setScreen(null);
        ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_K, false);
        try {
            NavigationState.start(target());
            AutoWalk.toggle();
            // The key press falls between two ticks, so the stop is handled on a tick while
            // walking is under way.
            StandInGame.run("tick 1", "keypress " + GLFW.GLFW_KEY_K, "tick 1");
            assertFalse(AutoWalk.engaged());
        } finally {
            // Saving -1 unbinds the key again.
            ModuleKeyBind.save(cfg, -1, false);
        }
    }

    @Test
    void afterAFineRouteIsMergedItWalksOnInsteadOfTurningBack() throws InterruptedException {
        final Waypoint south = new Waypoint();
        south.y = 64;
        south.z = 40;
        NavigationState.start(south);
        // The planner starts from here; the player has moved on along the route when its result comes.
        StandInGame.run("tick 1");
        // The player is moved six blocks along the route, ahead of where planning began.
        mc.player.setPos(0.5, 64, 6.5);
        final long end = System.currentTimeMillis() + 30_000;
        while (!RouteFinder.fineActive() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            StandInGame.run("tick 1");
        }
        AutoWalk.toggle();
        StandInGame.run("tick 20");
        // z above 9 means it kept going south toward z 40 rather than turning back toward where
        // planning began.
        assertTrue(mc.player.getZ() > 9, "at z " + mc.player.getZ());
    }

    @Test
    void getsRoundTheEndOfAWallItStandsAgainst() throws InterruptedException {
        // The wall at z 24 spans x -8 to 8, three blocks high, across the way north.
        StandInGame.run("command /fill -8 64 24 8 66 24 stone", "tick 1");
        // Against the wall's west end: the player's box, 0.6 wide, still overlaps its last block.
        mc.player.setPos(-8.1, 64, 23.6);
        final Waypoint north = new Waypoint();
        north.y = 64;
        north.z = 50;
        NavigationState.start(north);
        final long end = System.currentTimeMillis() + 30_000;
        while (!RouteFinder.fineActive() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            StandInGame.run("tick 1");
        }
        AutoWalk.toggle();
        // Three frames a tick, as the game paced at real time draws them; the walk takes about 100 ticks.
        for (int tick = 0; tick < 150 && NavigationState.target() != null; tick++) {
            StandInGame.run("tick 1", "frame", "frame");
        }
        // A cleared target means the player got round the wall's end and arrived within 150 ticks.
        assertNull(NavigationState.target(), "at " + mc.player.getX() + " " + mc.player.getZ());
    }
}
