package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Starting navigation from the direction prompt, the route, and what ends it. */
class NavigationTest {
    private Minecraft mc;
    private ModuleConfig direction;
    private boolean wasEnabled;

    @BeforeEach
    void enterWorld() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        direction = OverlayModuleRegistry.byId("get_direction").config();
        // Kept so restore() puts the module back as it was for the tests that follow.
        wasEnabled = direction.enabled;
        direction.enabled = true;
    }

    @AfterEach
    void restore() {
        NavigationState.stop();
        direction.enabled = wasEnabled;
        StandInGame.run("leave");
    }

    /** Clicks near the right end of the open screen's widget with that label. */
    private void clickWidget(final String label) {
        final AbstractWidget widget = mc.gui.screen().children().stream()
                .filter(child -> child instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
        // Clicks 3 pixels in from the right edge at half height: a widget at x 100, width 40, is
        // clicked at x 137.
        StandInGame.run("click " + (widget.getX() + widget.getWidth() - 3) + " " + (widget.getY() + widget.getHeight() / 2));
    }

    @Test
    void directionPromptStartsARouteThatEndsOnArrival() throws InterruptedException {
        StandInGame.run("key key.dorneno.get_direction", "tick 1");
        // The prompt is prefilled with the player's block position (0 64 0): X becomes 30.
        clickWidget("X");
        // Keypress 259 is GLFW's backspace, clearing the prefilled 0 before 30 is typed.
        StandInGame.run("keypress 259", "type 30");
        clickWidget("Start");
        String hud = StandInGame.run("tick 3", "frame");
        assertNull(mc.gui.screen());
        assertEquals(30, NavigationState.target().x);
        // The fine route comes from the planner thread (a coarse one stands until then, or a part when a
        // search runs out of time); it ends where it first comes within 2.5 blocks of the target.
        final long end = System.currentTimeMillis() + 30_000;
        while ((!RouteFinder.fineActive() || RouteFinder.current().incomplete()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            hud = StandInGame.run("tick 1", "frame");
        }
        final NavigationRoute route = RouteFinder.current();
        assertTrue(RouteFinder.fineActive());
        // The route ends at x 28.5, within 2.5 blocks of the target, not on it.
        assertEquals(28.5, route.nodes().getLast().x(), 0.01);
        assertTrue(hud.contains("text: 28 m"), hud);

        // Within 8 blocks (walking, no auto-walk) counts as arrived.
        mc.player.setPos(24.5, 64, 0.5);
        final String after = StandInGame.run("tick 1", "frame");
        assertNull(NavigationState.target());
        // Once navigation ends, no line of the form "N m" is left on the HUD.
        assertFalse(after.lines().anyMatch(line -> line.matches("text: \\d+ m")), after);
    }

    /** Navigates to a waypoint that far along X and returns the frame twenty ticks on. */
    private static String hudNavigatingTo(final int x) {
        final Waypoint far = new Waypoint();
        far.x = x;
        far.y = 64;
        NavigationState.start(far);
        return StandInGame.run("tick 20", "frame");
    }

    @Test
    void aFarTargetShowsItsWholeDistanceWhileThePlayerStandsStill() {
        final String hud = hudNavigatingTo(500);
        // The HUD shows the full 500 m, not the length of a partial route.
        assertTrue(hud.contains(" 500 m  · "), hud);
    }

    @Test
    void indoorsATargetBeyondTheSearchReachShowsItsWholeDistance() {
        // A block 16 above the player makes the search an indoor one, which reaches 96 blocks.
        StandInGame.run("command /fill 0 80 0 0 80 0 stone");
        final String hud = hudNavigatingTo(130);
        assertTrue(hud.contains(" 130 m  · "), hud);
    }

    @Test
    void farFromTheOriginTheFinePlannerCrossesARaisedFloor() {
        // Past x = 32768 a cell's packed key needs more bits than a double holds; y 65 is odd.
        final ClientLevel level = new ClientLevel(5000);
        for (int x = 70000; x <= 70012; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
            }
        }
        // Start and goal stand at y 65 on the stone floor at y 64, ten blocks apart; the deadline
        // is two seconds of nanoTime.
        final VoxelPlanner.Result result = new VoxelPlanner(level).plan(70000.5, 65, 0.5, 70010.5, 65, 0.5,
                1.6, 2.5, 4000, System.nanoTime() + 2_000_000_000L);
        assertTrue(result.reached());
    }

    @Test
    void aTargetInAnotherDimensionIsDropped() {
        final Waypoint nether = new Waypoint();
        nether.x = 100;
        nether.y = 64;
        nether.dimension = "minecraft:the_nether";
        NavigationState.start(nether);
        StandInGame.run("tick 1");
        // Dropped on the first tick because the target's dimension differs from the player's.
        assertNull(NavigationState.target());
    }
}
