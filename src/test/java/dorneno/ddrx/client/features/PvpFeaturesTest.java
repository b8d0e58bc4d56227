package dorneno.ddrx.client.features;

import static dorneno.ddrx.StandInGame.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class PvpFeaturesTest {
    private Minecraft mc;

    @BeforeEach
    void join() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
    }

    @AfterEach
    void off() {
        for (final String id : List.of(PvpFeatures.HIT_COLOR, PvpFeatures.HIT_INDICATOR, PvpFeatures.DAMAGE_INDICATOR)) {
            OverlayModuleRegistry.byId(id).config().enabled = false;
        }
        // The tick lets the disabled modules take effect before the next test joins.
        StandInGame.run("tick 1");
    }

    /** Frames until the condition holds on what a frame drew (the effects animate in), for at most 2 s. */
    private static GuiGraphicsExtractor frameUntil(final Predicate<GuiGraphicsExtractor> drawn) {
        // 2_000_000_000 ns is the two-second limit. The loop renders at least one frame and
        // returns the last one even when the condition never held, so callers must still assert on
        // it.
        final long end = System.nanoTime() + 2_000_000_000L;
        GuiGraphicsExtractor gfx;
        do {
            StandInGame.run("frame");
            gfx = Minecraft.getInstance().gameRenderer.lastGui();
        } while (!drawn.test(gfx) && System.nanoTime() < end);
        return gfx;
    }

    @Test
    void hitColorRecoloursTheHurtFlash() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId(PvpFeatures.HIT_COLOR).config();
        // Alpha 0x4D, stored inverted, becomes 0xFF - 0x4D = 0xB2, which gives the 0xB23366FF
        // expected below.
        cfg.setTextColor("hit", 0x4D3366FF);
        cfg.enabled = true;
        StandInGame.run("tick 1");
        // The hurt tint is rows 1-7 (red overlay row 3); its alpha is stored inverted.
        assertEquals(0xB23366FF, mc.gameRenderer.overlayTexture().pixel(4, 3));

        // Once the module is off, the same pixel falls back to the plain red tint within one tick.
        cfg.enabled = false;
        StandInGame.run("tick 1");
        assertEquals(0xB2FF0000, mc.gameRenderer.overlayTexture().pixel(4, 3));
    }

    @Test
    void hitIndicatorShowsTheDamageDealtAndAHealthBarOverTheTarget() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId(PvpFeatures.HIT_INDICATOR).config();
        cfg.enabled = true;
        // At (0.5, 2.5) the zombie stands in front of the player, under the click at the centre of
        // the 640 x 360 window.
        zombie(0.5, 2.5);
        // A bare hand deals 1: the server's answer comes with the next tick.
        StandInGame.run("click 320 180", "tick 1");

        // One damage point is half a heart, hence the "-0.5" text.
        final GuiGraphicsExtractor gfx = frameUntil(g -> g.drawnText().contains("-0.5 \u2764"));
        assertTrue(gfx.drawnText().contains("-0.5 \u2764"), "drawn: " + gfx.drawnText());
        // Ten hearts over the zombie, in the middle of the screen (above the HUD's own health row at y 321).
        assertEquals(10, gfx.drawnShapes().stream()
                .filter(s -> s.what().equals("minecraft:hud/heart/container") && Math.abs(s.x1() - 320) < 50 && s.y1() < 300).count());
    }

    @Test
    void damageDirectionPointsAnArcTowardsTheAttacker() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId(PvpFeatures.DAMAGE_INDICATOR).config();
        cfg.enabled = true;
        // Facing +z, the player has -x on the right.
        final LivingEntity attacker = zombie(-4.5, 0.5);
        // The damage event names the zombie as its source, so the arc must appear on the zombie's
        // side of the screen.
        mc.player.handleDamageEvent(new DamageSource(attacker, null));

        // The colour is compared without its alpha byte because the arc fades in over several
        // frames.
        final Predicate<GuiGraphicsExtractor> arc = g -> g.drawnShapes().stream()
                .anyMatch(s -> s.what().equals("fill") && (s.color() & 0xFFFFFF) == 0xFF2A2A);
        final GuiGraphicsExtractor gfx = frameUntil(arc);
        assertTrue(arc.test(gfx));
        // An arc-coloured shape left of the centre x 320 would point away from the attacker on the
        // right.
        assertFalse(gfx.drawnShapes().stream().anyMatch(s -> (s.color() & 0xFFFFFF) == 0xFF2A2A && s.x1() < 320),
                "arc on the left");
    }
}
