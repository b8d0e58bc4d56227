/*
 * Shows the block, or optionally the living entity, under the crosshair as an icon, a name and an
 * optional second row. currentView builds an immutable View from the live hit result, or a fixed
 * sample while the overlay editor or module detail screen is open. measure and extractRenderState
 * each call currentView, then size or draw from its fields. The second row is a health bar with a
 * label for entities, or a mining percentage for blocks. Targets beyond the player's block or
 * entity interaction range yield no View, so the module measures 0x0 and draws nothing.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.HealthMemory;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.mixin.accessor.BlockMiningAccessor;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * "Bloque mirado" — muestra qué bloque / mob mira el jugador.
 *
 * <ul>
 *   <li>Icono + nombre del bloque apuntado y, si está minando y el extra
 *       {@code progress} está activo, el porcentaje de progreso.</li>
 *   <li>Si el extra {@code showMobs} está activo, también muestra la entidad
 *       viva apuntada con su barra de vida y nombre, con la cabeza del jugador
 *       para jugadores o el huevo de generación para el resto.</li>
 * </ul>
 *
 * <p>En preview muestra un bloque / mob de ejemplo.</p>
 */
public final class BlockIndicatorModule extends OverlayModule {

    /**
     * Layout in pixels: a 16 px icon column, then text starting 16 + 7 = 23 px from the left edge;
     * without an icon, text starts at the left edge.
     */
    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXT_GAP = 7;
    private static final int TEXT_X = ICON_SIZE + ICON_TEXT_GAP;

    /**
     * The name sits 3 px down and the second row starts at 15 px, so the box is 18 px tall with
     * one row and 25 px with two.
     */
    private static final int NAME_Y = 3;
    private static final int SECOND_ROW_Y = 15;
    private static final int SINGLE_ROW_H = 18;
    private static final int TWO_ROW_H = 25;

    /**
     * The health bar is 36x4 px with a 4 px gap before its label; these sizes also feed the width
     * computed in measure.
     */
    private static final int BAR_W = 36;
    private static final int BAR_H = 4;
    private static final int BAR_TEXT_GAP = 4;

    public BlockIndicatorModule() {
        super("block_indicator");
    }

    @Override public Component displayName() { return Component.translatable("dorneno.module.block_indicator.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.block_indicator.description"); }

    @Override
    public ModuleSize measure(final Font f, final ModuleConfig cfg) {
        // Returning 0x0 when there is no target reserves no space for the module.
        final View v = currentView(cfg);
        if (v == null) return new ModuleSize(0, 0);

        // Width is the widest of the name and the second row. Example: a 50 px name and a 30 px
        // health label give max(50, 36 + 4 + 30) = 70, plus 23 for the icon column = 93 px wide,
        // 25 px tall.
        int w = f.width(v.name);
        if (v.healthLabel != null) {
            w = Math.max(w, BAR_W + BAR_TEXT_GAP + f.width(v.healthLabel));
        } else if (v.progressLabel != null) {
            w = Math.max(w, f.width(v.progressLabel));
        }
        return new ModuleSize((v.hasIcon() ? TEXT_X : 0) + w, v.hasSecondRow() ? TWO_ROW_H : SINGLE_ROW_H);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final Font f, final int x, final int y, final ModuleConfig cfg) {
        final View v = currentView(cfg);
        if (v == null) return;

        // Players get a skin head drawn from their name and UUID; every other target gets the item
        // icon, which drawItem skips when it is empty.
        if (v.playerName != null) {
            PlayerHeads.draw(g, v.playerName, v.playerId, x, y, ICON_SIZE);
        } else {
            drawItem(g, v.icon, x, y);
        }

        // Text moves past the icon column only when hasIcon is true, so an entity without a spawn
        // egg has its name drawn flush left.
        final int textX = v.hasIcon() ? x + TEXT_X : x;
        OverlayText.draw(g, f, v.name, textX, y + NAME_Y, 0xFFFFFFFF, cfg);

        // Entities get the bar row; blocks get the percentage row only when mining progress was
        // captured in blockView.
        if (v.healthLabel != null) {
            drawHealthRow(g, f, textX, y + SECOND_ROW_Y, v, cfg);
        } else if (v.progressLabel != null) {
            OverlayText.draw(g, f, v.progressLabel, textX, y + SECOND_ROW_Y, 0xFF8EC8FF, cfg);
        }
    }

    @Override
    public void buildExtraSettings(final SettingsRowHost host, final ModuleConfig cfg) {
        // Keys here must match those read by currentView and showProgress. progress defaults on;
        // showMobs and hearts default off.
        ModuleSettings.toggle(host, cfg, "progress", Component.translatable("dorneno.module.block_indicator.progress"), true);
        ModuleSettings.toggle(host, cfg, "showMobs", Component.translatable("dorneno.module.block_indicator.show_mobs"), false);
        ModuleSettings.toggle(host, cfg, "hearts", Component.translatable("dorneno.module.block_indicator.use_hearts"), false);
    }

    // ---------------------------------------------------------------------
    // Rendering
    // ---------------------------------------------------------------------

    private static void drawHealthRow(final GuiGraphicsExtractor g, final Font f,
            final int x, final int y, final View v, final ModuleConfig cfg) {
        // The 0.01 floor keeps the division finite when max health is 0 or negative. The clamp to
        // 0..1 keeps the bar from overfilling. Example: 7 of 20 gives 0.35.
        final float max = Math.max(0.01f, v.maxHealth);
        final float ratio = Mth.clamp(v.health / max, 0f, 1f);
        final int color = healthColor(ratio);

        // Centers the 4 px bar on a text line; with a line height of 9 it sits (9 - 4) / 2 = 2 px
        // down.
        final int barY = y + Math.max(0, (f.lineHeight - BAR_H) / 2);
        GlassPanel.fillRounded(g, x, barY, x + BAR_W, barY + BAR_H, 2, 0x66000000);

        // Any health above zero shows at least 1 px. A ratio of 0.35 fills round(36 * 0.35) = 13
        // px, while 0.01 rounds to 0 and is raised to 1.
        final int fill = Math.max(ratio > 0f ? 1 : 0, Math.round(BAR_W * ratio));
        if (fill > 0) GlassPanel.fillRounded(g, x, barY, x + fill, barY + BAR_H, 2, color);

        // The label uses the same band color as the bar fill.
        OverlayText.draw(g, f, v.healthLabel, x + BAR_W + BAR_TEXT_GAP, y, color, cfg);
    }

    private static void drawItem(final GuiGraphicsExtractor g, final ItemStack s, final int x, final int y) {
        if (s == null || s.isEmpty()) return;
        // Draws nothing while no level is loaded.
        if (Minecraft.getInstance().level == null) return;
        g.item(s, x, y);
    }

    // ---------------------------------------------------------------------
    // Data gathering
    // ---------------------------------------------------------------------

    private static View currentView(final ModuleConfig cfg) {
        final Minecraft mc = Minecraft.getInstance();
        // In preview screens the live target is ignored and a sample is shown instead; showMobs
        // picks the mob sample so its bar row can be seen.
        if (isPreviewContext()) {
            return cfg.extraBoolean("showMobs", false) ? previewMob() : previewBlock();
        }
        if (mc.player == null || mc.level == null || mc.hitResult == null) return null;

        final HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            final double reach = mc.player.blockInteractionRange();
            // Squared distances avoid a square root: with a reach of 4.5 the limit is 20.25. The
            // exact hit point is measured, not the block center.
            if (mc.player.getEyePosition().distanceToSqr(bhr.getLocation()) > reach * reach) return null; // interaction range only
            return blockView(mc.level.getBlockState(bhr.getBlockPos()), cfg);
        }
        // Entity targets count only with showMobs on, and only for a living entity that is alive
        // and is not the local player.
        if (cfg.extraBoolean("showMobs", false)
                && hit instanceof EntityHitResult ehr
                && ehr.getType() == HitResult.Type.ENTITY
                && ehr.getEntity() instanceof LivingEntity le
                && le.isAlive() && le != mc.player) {
            final double reach = mc.player.entityInteractionRange();
            if (mc.player.getEyePosition().distanceToSqr(ehr.getLocation()) > reach * reach) return null; // interaction range only
            return entityView(le, cfg.extraBoolean("hearts", false));
        }
        return null;
    }

    private static View previewBlock() {
        // The null config means the preview block never shows a progress row.
        return blockView(Blocks.GRASS_BLOCK.defaultBlockState(), null);
    }

    private static View previewMob() {
        // Full-health sample: 20 of 20, no absorption, always shown in points rather than hearts.
        final float max = 20f;
        return new View(Component.translatable("entity.minecraft.zombie"),
                new ItemStack(Items.ZOMBIE_SPAWN_EGG), null, null, max, max,
                healthLabel(20f, max, 0f, false), null);
    }

    private static View blockView(final BlockState state, final ModuleConfig cfg) {
        // Progress is read only when the extra is enabled and the game mode reports an active dig
        // above 0, so merely aiming at a block shows a single row.
        final String progress = cfg != null && showProgress(cfg) ? miningPercent() : null;
        return new View(state.getBlock().getName(), new ItemStack(state.getBlock()),
                null, null, 0f, 0f, null, progress);
    }

    private static View entityView(final LivingEntity le, final boolean hearts) {
        ItemStack icon = ItemStack.EMPTY;
        String playerName = null;
        UUID playerId = null;
        // Players get no item icon; their head is drawn from playerName and playerId instead.
        if (le instanceof Player player) {
            playerName = player.getGameProfile().name();
            playerId = player.getUUID();
        } else {
            icon = spawnEgg(le);
        }
        // Health comes from HealthMemory, while max health and absorption are read from the entity
        // itself.
        final float health = HealthMemory.health(le);
        final float max = le.getMaxHealth();
        final float absorption = le.getAbsorptionAmount();
        return new View(le.getDisplayName(), icon, playerName, playerId,
                health, max, healthLabel(health, max, absorption, hearts), null);
    }

    private static ItemStack spawnEgg(final LivingEntity le) {
        // Any failure during the lookup, Errors included, falls back to EMPTY, which leaves the
        // entity without an icon.
        try {
            return SpawnEggItem.byId(le.getType())
                    .map(spawnEgg -> new ItemStack(spawnEgg.value()))
                    .orElse(ItemStack.EMPTY);
        } catch (final Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    private static boolean showProgress(final ModuleConfig cfg) {
        return cfg.extraBoolean("progress", true)
                && Minecraft.getInstance().gameMode instanceof BlockMiningAccessor mining
                && mining.dorneno$isDestroying() && mining.dorneno$progress() > 0f;
    }

    private static String miningPercent() {
        final MultiPlayerGameMode gm = Minecraft.getInstance().gameMode;
        final float p = gm instanceof BlockMiningAccessor mining ? mining.dorneno$progress() : 0f;
        // Example: progress 0.456 becomes round(45.6) = 46, shown as 46%; out-of-range values are
        // clamped to 0..1 first.
        return Math.round(Mth.clamp(p, 0f, 1f) * 100f) + "%";
    }

    private static Component healthLabel(final float health, final float max,
            final float absorption, final boolean hearts) {
        // In heart mode every value is halved, two points per heart. Example: 15 of 20 with 4
        // absorption fills the translation with 7.5 and 10, then appends " +2" and the heart.
        final float unit = hearts ? 2.0f : 1.0f;
        Component label = Component.translatable("dorneno.module.block_indicator.health",
                formatHp(Math.max(0f, health) / unit),
                formatHp(Math.max(0f, max) / unit));
        // Absorption at or below 0.05 counts as none, so small float leftovers add no suffix.
        if (absorption > 0.05f) {
            label = label.copy().append(Component.literal(" +" + formatHp(absorption / unit)));
        }
        return hearts ? label.copy().append(Component.literal(" ❤")) : label;
    }

    private static String formatHp(final float value) {
        // Values within 0.05 of a whole number print as integers, so 9.98 gives 10. Others get one
        // decimal under Locale.ROOT, so the separator is a dot, as in 7.5.
        if (Math.abs(value - Math.round(value)) < 0.05f) return String.valueOf(Math.round(value));
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Three bands: above 0.5, from 0.2 up to 0.5 inclusive, and below 0.2.
     */
    private static int healthColor(final float ratio) {
        if (ratio > 0.5f) return 0xFF7EE081;
        if (ratio >= 0.2f) return 0xFFE0C97E;
        return 0xFFE07E7E;
    }

    private static boolean isPreviewContext() {
        // Both the overlay editor and the module detail screen count as previews.
        final Screen s = Minecraft.getInstance().gui.screen();
        return s instanceof OverlayEditorScreen || s instanceof ModuleDetailScreen;
    }

    /**
     * One target's data for a single measure or draw call. Null healthLabel and progressLabel mean
     * a single row, and health and maxHealth are only drawn when healthLabel is set.
     */
    private record View(Component name, ItemStack icon, String playerName, UUID playerId,
            float health, float maxHealth, Component healthLabel, String progressLabel) {
        /**
         * A player counts as having an icon even with an EMPTY stack, because a head is drawn in
         * its place.
         */
        boolean hasIcon() { return playerName != null || (icon != null && !icon.isEmpty()); }
        boolean hasSecondRow() { return healthLabel != null || progressLabel != null; }
    }
}
