/*
 * Checks the held-light and light-level modules through the values the game's renderers read.
 * Holding a lava bucket must raise the block light a nearby entity gets and the packed light
 * coordinates of a nearby air block. Both must fall back once the module is off and a tick has
 * passed. The light-level module is toggled with its key, and the geometry it submits for one
 * frame is captured by colour.
 */
package dorneno.ddrx.client.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class LightFeaturesTest {
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
        StandInGame.run("tick 1");
    }

    /** The vanilla block light the game lights an entity with. */
    private static final class Lighting extends EntityRenderer<Entity, EntityRenderState> {
        /**
         * The subclass exists only to reach the protected getBlockLightLevel, which is asked at
         * the entity's own block position.
         */
        int at(final Entity entity) {
            return getBlockLightLevel(entity, entity.blockPosition());
        }
    }

    @Test
    void aHeldLightSourceLightsEntitiesAroundThePlayer() {
        StandInGame.run("join");
        final Minecraft mc = Minecraft.getInstance();
        final LivingEntity zombie = new LivingEntity(EntityTypes.ZOMBIE, mc.level, UUID.randomUUID());
        zombie.setPos(2.5, 64, 0.5);
        // The zombie is added to the client level so the lighting query sees it as a real entity.
        mc.level.addEntity(zombie);
        // The lava bucket goes into the selected hotbar slot, the one whose item counts as held.
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.LAVA_BUCKET));
        cfg = OverlayModuleRegistry.byId(HeldLight.ID).config();
        cfg.enabled = true;
        // One tick lets the module read the held item and apply its light.
        StandInGame.run("tick 1");

        // Lava gives 15, one level less per block from the light centre just below the player's
        // eyes; the zombie's block centre is about 2.1 blocks away.
        assertEquals(13, new Lighting().at(zombie));
        cfg.enabled = false;
        StandInGame.run("tick 1");
        // With the module off, the entity gets 0, so the 13 came only from the held light.
        assertEquals(0, new Lighting().at(zombie));
    }

    @Test
    void aHeldLightSourceLightsTerrainWithoutSodium() {
        StandInGame.run("join");
        final Minecraft mc = Minecraft.getInstance();
        final BlockPos air = new BlockPos(2, 64, 0);
        mc.player.getInventory().setItem(mc.player.getInventory().getSelectedSlot(), new ItemStack(Items.LAVA_BUCKET));
        cfg = OverlayModuleRegistry.byId(HeldLight.ID).config();
        cfg.enabled = true;
        StandInGame.run("tick 1");

        // Sky light 15 stays; the air block's centre is about 2.07 blocks from the light centre, so
        // its block light becomes 13.43 levels, in sixteenths 215 (vanilla: 0).
        assertEquals(15 << 20 | 215, LevelRenderer.getLightCoords(mc.level, air));
        cfg.enabled = false;
        StandInGame.run("tick 1");
        assertEquals(15 << 20, LevelRenderer.getLightCoords(mc.level, air));
    }

    @Test
    void theModuleKeyTogglesSpawnLightTilesAroundThePlayer() {
        // Joining again starts a 40-tick quiet period for world drawing.
        StandInGame.run("join", "tick 41");
        final Minecraft mc = Minecraft.getInstance();
        // A roofed spot: no sky light, so mobs spawn there (red).
        mc.level.setBlock(new BlockPos(3, 66, 3), Blocks.STONE.defaultBlockState());
        cfg = OverlayModuleRegistry.byId(LightLevels.ID).config();
        // Binds L to this module, so the key presses below reach it; their effect is read from the
        // overlay message.
        ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_L, false);
        cfg.enabled = true;

        // Each press is followed by two ticks before the message and the tiles are read.
        StandInGame.run("keypress " + GLFW.GLFW_KEY_L, "tick 1", "tick 1");
        assertEquals("Light levels shown", mc.gui.hud.getOverlayMessage().getString());
        final Set<Integer> colours = tileColours();
        // The test's own messages tell the three colours apart: spawnable in the dark, spawnable
        // under sky light, and the digits.
        assertTrue(colours.contains(0x46FF3B3B), "no red tile: " + colours);
        assertTrue(colours.contains(0x46FFC83B), "no yellow tile (sky-lit spawnable)");
        assertTrue(colours.contains(0xF0FFC83B), "no light-level digits");

        StandInGame.run("keypress " + GLFW.GLFW_KEY_L, "tick 1", "tick 1");
        assertEquals("Light levels hidden", mc.gui.hud.getOverlayMessage().getString());
        // Once hidden, the mod submits no geometry at all, so the set is empty.
        assertEquals(Set.of(), tileColours());
    }

    /** The colours of the world geometry the mod submits for one frame. */
    private static Set<Integer> tileColours() {
        final Set<Integer> colours = new HashSet<>();
        // A vertex sink that keeps only colours and discards positions, texture coordinates,
        // normals and line widths.
        final VertexConsumer buffer = new VertexConsumer() {
            @Override public VertexConsumer addVertex(final float x, final float y, final float z) { return this; }
            @Override public VertexConsumer setColor(final int argb) { colours.add(argb); return this; }
            @Override public VertexConsumer setUv(final float u, final float v) { return this; }
            @Override public VertexConsumer setUv1(final int u, final int v) { return this; }
            @Override public VertexConsumer setUv2(final int u, final int v) { return this; }
            @Override public VertexConsumer setNormal(final float x, final float y, final float z) { return this; }
            @Override public VertexConsumer setLineWidth(final float width) { return this; }
        };
        final SubmitNodeCollector collector = new SubmitNodeCollector() {
            @Override
            public void submitCustomGeometry(final PoseStack poses, final RenderType type, final CustomGeometryRenderer renderer) {
                // Each submission is rendered at once into the shared sink, so the colours of all
                // render types end up in one set.
                renderer.render(poses.last(), buffer);
            }
        };
        final var level = Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState;
        // The event is posted with the level render state from the game renderer, so the tiles
        // come from what that state holds.
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(level, collector, new PoseStack()));
        return colours;
    }
}
