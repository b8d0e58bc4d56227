package dorneno.ddrx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.systems.GpuDevice.DrawCall;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import standin.launcher.StandInLauncher;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/**
 * The stand-in game with the mod, booted once per test JVM through the start, with the mod's
 * launcher URLs pointed at a stand-in launcher on loopback before any of its IPC classes load.
 */
public final class StandInGame {
    public static final StandInLauncher LAUNCHER;
    /**
     * Everything the game prints lands here, and run() clears it before each batch.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Main GAME;

    static {
        try {
            LAUNCHER = new StandInLauncher("Player").start();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        // Must come before Main.boot, so the mod's launcher classes see the loopback launcher when
        // they first load.
        LAUNCHER.useForMod();
        GAME = Main.boot(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private StandInGame() {}

    /** Runs start commands (see the README) and returns what they printed. */
    public static synchronized String run(final String... lines) {
        OUT.reset();
        for (final String line : lines) {
            GAME.handle(line);
        }
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** The GPU draw calls of the named render pass that one frame made. */
    public static synchronized List<DrawCall> frameDraws(final String pass) {
        final List<DrawCall> before = RenderSystem.getDevice().drawCalls();
        run("frame");
        final List<DrawCall> after = RenderSystem.getDevice().drawCalls();
        // Finds where the earlier list ended by its last draw call. If that call is gone,
        // lastIndexOf gives -1 and every call counts as this frame's.
        final int from = before.isEmpty() ? 0 : after.lastIndexOf(before.getLast()) + 1;
        return after.subList(from, after.size()).stream().filter(d -> d.pass().equals(pass)).toList();
    }

    /** Renders one frame and returns the text it drew. */
    public static synchronized List<String> frameText() {
        run("frame");
        return Minecraft.getInstance().gameRenderer.lastGui().drawnText();
    }

    /** Adds a zombie to the world at x, 64, z. */
    public static LivingEntity zombie(final double x, final double z) {
        final Minecraft mc = Minecraft.getInstance();
        final LivingEntity zombie = new LivingEntity(EntityTypes.ZOMBIE, mc.level, UUID.randomUUID());
        zombie.setPos(x, 64, z);
        mc.level.addEntity(zombie);
        return zombie;
    }

    /** Switches a module on and returns its settings. */
    public static ModuleConfig enable(final String id) {
        final ModuleConfig cfg = OverlayModuleRegistry.byId(id).config();
        // The switch stays on for the rest of the shared game, so tests turn modules back off
        // themselves.
        cfg.enabled = true;
        return cfg;
    }
}
