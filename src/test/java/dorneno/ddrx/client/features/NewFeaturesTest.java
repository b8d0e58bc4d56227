/*
 * Checks the mob overlay and hit particle modules against a targeted zombie and one off to the
 * side. The mob overlay must make only the crosshair target glow in the outline colour and point
 * it at the overlay texture row that holds the fill colour. The other zombie keeps its usual row.
 * Hit particles must spawn the chosen number, type and colour around the target when the attack
 * key is pressed. Both modules are switched off after each test, followed by a tick.
 */
package dorneno.ddrx.client.features;

import static dorneno.ddrx.StandInGame.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class NewFeaturesTest {
    private Minecraft mc;
    private LivingEntity target;
    private LivingEntity aside;

    /** A zombie 2 blocks in front of the player (who faces +z) and one off to the side. */
    @BeforeEach
    void zombies() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        target = zombie(0.5, 2.5);
        aside = zombie(6.5, 0.5);
        // The frame picks what the crosshair is on.
        StandInGame.run("tick 1");
    }

    @AfterEach
    void off() {
        for (final String id : List.of("mob_overlay", "hit_particles")) {
            OverlayModuleRegistry.byId(id).config().enabled = false;
        }
        StandInGame.run("tick 1");
    }

    /** Row of the entity overlay texture the renderer points the mob's vertices at. */
    private static int overlayRow(final LivingEntity entity) {
        // A fresh renderer is built only to run extraction for the given entity.
        final LivingEntityRenderer<LivingEntity, LivingEntityRenderState> renderer = new LivingEntityRenderer<>() {};
        final LivingEntityRenderState state = new LivingEntityRenderState();
        renderer.extractRenderState(entity, state, 1f);
        // Overlay coordinates pack u in the low 16 bits and v in the high 16; the unsigned shift
        // leaves the row.
        return LivingEntityRenderer.getOverlayCoords(state, 0f) >>> 16;
    }

    @Test
    void mobOverlayOutlinesAndFillsOnlyTheMobUnderTheCrosshair() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId("mob_overlay").config();
        cfg.setTextColor("outline", 0xFF33CC66);
        cfg.setTextColor("fill", 0x5500FF00);
        cfg.setExtra("fill", true);
        cfg.enabled = true;
        // A tick applies the config before the glow and overlay checks.
        StandInGame.run("tick 1");

        assertTrue(mc.shouldEntityAppearGlowing(target));
        // The team colour is the outline colour without its alpha: 0xFF33CC66 becomes 0x33CC66.
        assertEquals(0x33CC66, target.getTeamColor());
        assertFalse(mc.shouldEntityAppearGlowing(aside));
        // The fill: the target samples row 0 of the overlay texture, which holds the fill colour
        // (alpha inverted, as the overlay shader mixes by 1 - alpha).
        assertEquals(0, overlayRow(target));
        // Pixel 0, 0 holds the fill with its alpha inverted: 0x55 is 85, and 255 - 85 = 170, or
        // 0xAA. The colour bytes 00FF00 are unchanged.
        assertEquals(0xAA00FF00, mc.gameRenderer.overlayTexture().pixel(0, 0));
        assertEquals(10, overlayRow(aside));

        cfg.enabled = false;
        StandInGame.run("tick 1");
        assertFalse(mc.shouldEntityAppearGlowing(target));
        // Off, the target goes back to row 10, the same row as the zombie aside.
        assertEquals(10, overlayRow(target));
    }

    @Test
    void hitParticlesBurstFromTheAttackedMobInTheChosenColour() {
        final ModuleConfig cfg = OverlayModuleRegistry.byId("hit_particles").config();
        cfg.setExtra("amount", 12);
        cfg.setExtra("type", "crit");
        cfg.setTextColor("particle", 0xFF3366FF);
        cfg.enabled = true;
        final List<ParticleEngine.Made> particles = mc.particleEngine.particles();
        // The count is taken before the attack, and the same list is cut from that index
        // afterwards, so only new particles are checked.
        final int before = particles.size();

        // The attack lands on the crosshair target chosen during setup.
        StandInGame.run("key key.attack", "tick 1");
        final List<ParticleEngine.Made> burst = particles.subList(before, particles.size());
        assertEquals(12, burst.size());
        for (final ParticleEngine.Made particle : burst) {
            assertEquals(ParticleTypes.CRIT, particle.options);
            assertEquals(0xFF3366FF, particle.rgb());
            // Each particle lies within 1.5 blocks of the target along z, which places the burst
            // at the target and not at the zombie aside.
            assertTrue(Math.abs(particle.z - target.getZ()) < 1.5, "particle at z " + particle.z);
        }
    }
}
