/*
 * Provides client-side hooks for three configurable modules: an outline or fill on the living
 * entity under the crosshair, particles spawned around an attacked entity, and a debug panel drawn
 * late in the frame with a slide animation. Every public entry reads its module config through cfg
 * on each call. The overlay methods share a per-tick cache of the looked-at entity, so outlined
 * and filled, queried for many entities in one tick, search at most once per tick for a given
 * range. For the debug panel, deferVanillaDebug suppresses the normal debug draw and
 * drawDebugOnTop draws it later; the redrawing flag lets that second draw through, and deferBroken
 * turns deferral off after any failure.
 */
package dorneno.ddrx.client.features;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.hud.InGameHudVisibility;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.PanelRenderer;

/** Entity/HUD features: mob overlay, hit particles, custom F3 panel. */
public final class NewFeatures {

    // ---------------------------------------------------------------- mob overlay

    public static final String MOB_OVERLAY = "mob_overlay";

    /**
     * Holds only static state and helpers and is never instantiated.
     */
    private NewFeatures() {
    }

    private static ModuleConfig cfg(String moduleId) {
        return ConfigManager.get().moduleConfig(moduleId);
    }

    /** The living entity under the crosshair that the overlay targets, or null. */
    public static Entity mobOverlayTarget() {
        ModuleConfig c = cfg(MOB_OVERLAY);
        if (!c.enabled) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }

        // Reach: the player's entity interaction range, or a fixed configurable range.
        double range = c.extraBoolean("hitReach", true)
                ? mc.player.entityInteractionRange()
                : Math.max(3, Math.min(48, c.extraInt("range", 12)));

        // range is either the player's entity interaction reach or the configured range clamped to
        // 3..48, so 100 becomes 48, 1 becomes 3 and the default is 12; lookedAt can return any
        // pickable entity, so non-living ones are dropped here.
        Entity e = lookedAt(mc, range);
        if (e == null || !(e instanceof LivingEntity)) {
            return null;
        }
        // Players stay targetable unless the players option is turned off.
        if (e instanceof Player && !c.extraBoolean("players", true)) {
            return null;
        }
        // Skip non-hostile mobs when hostileOnly is set.
        if (c.extraBoolean("hostileOnly", false) && !(e instanceof Enemy)) {
            return null;
        }
        return e;
    }

    // Crosshair target cached per game tick and range.
    private static long lookFrame = -1;
    /**
     * Result of the last search, reused only while lookFrame equals the level's game time and
     * lookRange equals the requested range; a null result is cached too.
     */
    private static Entity lookCache;
    private static double lookRange;

    /**
     * Returns the first non-spectator, pickable entity along the view ray, stopping short of the
     * first colliding block. A new tick or a different range forces a fresh search.
     */
    private static Entity lookedAt(Minecraft mc, double range) {
        if (mc.player == null || mc.level == null) {
            return null;
        }
        long now = mc.level.getGameTime();
        if (now == lookFrame && range == lookRange) {
            return lookCache;
        }
        lookFrame = now;
        lookRange = range;
        lookCache = null;

        LocalPlayer player = mc.player;
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = eye.add(view.scale(range));

        // Stop the entity search at the first block in the way.
        HitResult block = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // max is the distance to the hit block, or the full range on a miss; with range 3 and a
        // wall 2 blocks away, entities past 2 blocks are ignored.
        double max = block.getType() == HitResult.Type.MISS ? range : block.getLocation().distanceTo(eye);

        // The search box is the player's box swept along the ray to max and grown by 1 block; the
        // last argument of the hit search is max squared.
        AABB box = player.getBoundingBox().expandTowards(view.scale(max)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, eye.add(view.scale(max)), box,
                entity -> !entity.isSpectator() && entity.isPickable(), max * max);
        lookCache = hit == null ? null : hit.getEntity();
        return lookCache;
    }

    /** Outline (glow) the target, if enabled. */
    public static boolean outlined(Entity entity) {
        // The enabled flag is not read here, but mobOverlayTarget returns null when the module is
        // off, so hit is then false.
        if (!cfg(MOB_OVERLAY).extraBoolean("outline", true)) {
            return false;
        }
        boolean hit = entity != null && entity == mobOverlayTarget();
        // Logging happens only when the JVM system property dorneno.debugRoute is true, and at
        // most once every 2 seconds.
        if (hit && Boolean.getBoolean("dorneno.debugRoute")
                && System.currentTimeMillis() - outlineLogged > 2000L) {
            outlineLogged = System.currentTimeMillis();
            DorneNo.LOGGER.info("[DorneNo] Mob overlay outlining {}", entity);
        }
        return hit;
    }

    /**
     * Wall-clock millis of the last log line; starting at 0 lets the first outlined target be
     * logged.
     */
    private static long outlineLogged;

    /** Translucent body fill on the target, if enabled. */
    public static boolean filled(Entity entity) {
        ModuleConfig c = cfg(MOB_OVERLAY);
        // Unlike the outline, the fill defaults to off.
        return c.enabled && c.extraBoolean("fill", false) && entity != null && entity == mobOverlayTarget();
    }

    /** ARGB fill colour. */
    public static int fillColor() {
        // The default's alpha byte of 0x55 keeps the fill translucent.
        return cfg(MOB_OVERLAY).textColor("fill", 0x55FF5AC8);
    }

    /** Outline glow colour as 0xRRGGBB. */
    public static int outlineColor() {
        // The alpha byte is masked off, so the default becomes 0xFFFFFF.
        return cfg(MOB_OVERLAY).textColor("outline", 0xFFFFFFFF) & 0xFFFFFF;
    }

    // --------------------------------------------------------------- hit particles

    public static final String HIT_PARTICLES = "hit_particles";

    // Spawned through the client particle engine only.
    public static final String[] PARTICLE_TYPES = {"crit", "magic", "dust", "heart", "spark"};
    /**
     * Names matched by the switch in onAttack; any other string falls to the crit branch.
     */
    public static final String[] PARTICLE_ANIMATIONS = {"crit", "burst", "fountain", "ring"};

    public static void onAttack(Entity target) {
        ModuleConfig c = cfg(HIT_PARTICLES);
        if (!c.enabled || target == null || !(target instanceof LivingEntity)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // amount is clamped to 1..60 (default 16), so count is never zero and the divisions by
        // count below are safe.
        int count = Math.max(1, Math.min(60, c.extraInt("amount", 16)));
        String type = c.extraString("type", "crit");
        String animation = c.extraString("animation", "crit");
        boolean rainbow = c.extraBoolean("rainbow", false);
        boolean tinted = c.extraBoolean("tinted", true);
        int color = c.textColor("particle", 0xFFFF5A3C);

        double cx = target.getX();
        double cy = target.getY() + target.getBbHeight() * 0.6;
        double cz = target.getZ();
        double w = target.getBbWidth();
        double h = target.getBbHeight();
        // The burst centre sits at 60% of body height; r is at least 0.3, so a target 0.6 wide
        // gets a ring radius of 0.36.
        double r = Math.max(0.3, w * 0.6);
        // Horizontal direction from player to target, used by the default animation.
        double ax = cx - mc.player.getX();
        double az = cz - mc.player.getZ();
        // The floor avoids dividing by zero when the player stands straight above or below the
        // target; the direction then becomes (0, 0).
        double alen = Math.max(0.001, Math.hypot(ax, az));
        ax /= alen;
        az /= alen;
        RandomSource random = mc.level.getRandom();
        long now = System.currentTimeMillis();

        for (int i = 0; i < count; i++) {
            // Angles step evenly around the circle with up to 0.4 rad of jitter; with count 4,
            // particle 1 lands between π/2 and π/2 + 0.4.
            double a = (double) i / count * Math.PI * 2 + random.nextDouble() * 0.4;
            double px = cx, py = cy, pz = cz;
            double vx, vy, vz;
            switch (animation) {
                case "fountain" -> {
                    vx = (random.nextDouble() - 0.5) * 0.25;
                    vy = 0.25 + random.nextDouble() * 0.3;
                    vz = (random.nextDouble() - 0.5) * 0.25;
                }
                case "ring" -> {
                    px = cx + Math.cos(a) * r;
                    pz = cz + Math.sin(a) * r;
                    vx = Math.cos(a) * 0.12;
                    vy = 0.02;
                    vz = Math.sin(a) * 0.12;
                }
                case "burst" -> {
                    // u is the vertical part of a random unit direction, so sqrt(1 - u*u) scales
                    // the horizontal part; speed is 0.35..0.65, the vertical part is scaled by 0.7
                    // and lifted by 0.1.
                    double u = random.nextDouble() * 2 - 1;
                    double sp = 0.35 + random.nextDouble() * 0.3;
                    vx = Math.cos(a) * Math.sqrt(1 - u * u) * sp;
                    vy = u * sp * 0.7 + 0.1;
                    vz = Math.sin(a) * Math.sqrt(1 - u * u) * sp;
                }
                default -> { // "crit": a cloud over the body drifting away from the player
                    px = cx + (random.nextDouble() - 0.5) * w;
                    py = target.getY() + random.nextDouble() * h;
                    pz = cz + (random.nextDouble() - 0.5) * w;
                    double spread = 0.55;
                    vx = ax * 0.45 + (random.nextDouble() - 0.5) * spread;
                    vy = 0.15 + random.nextDouble() * 0.35;
                    vz = az * 0.45 + (random.nextDouble() - 0.5) * spread;
                }
            }

            // Hue advances one degree per 8 ms, and each particle is offset by i*360/count degrees
            // in integer division; with count 16, particle 1 is 22 degrees ahead of particle 0.
            int tint = rainbow ? ColorUtil.hsvToArgb((now / 8L + (i * 360 / count)) % 360 / 360f, 0.75f, 1f, 1f) : color;
            // An argb of 0 keeps the particle's own colour, and 0 is passed when neither tinted
            // nor rainbow is set; dust gets its colour from its options either way.
            spawn(mc, particle(type, tint), px, py, pz, vx, vy, vz, tinted || rainbow ? tint : 0);
        }
    }

    private static void spawn(Minecraft mc, ParticleOptions options, double x, double y, double z,
            double vx, double vy, double vz, int argb) {
        Particle p = mc.particleEngine.createParticle(options, x, y, z, vx, vy, vz);
        // createParticle can return null; the alpha byte is dropped and each channel is scaled to
        // 0..1 for setColor.
        if (p != null && argb != 0 && p instanceof SingleQuadParticle sq) {
            float red = ((argb >> 16) & 0xFF) / 255f;
            float green = ((argb >> 8) & 0xFF) / 255f;
            float blue = (argb & 0xFF) / 255f;
            // Only single-quad particles can be recoloured.
            sq.setColor(red, green, blue);
        }
    }

    /**
     * Unknown type strings fall back to CRIT; only dust carries a colour, built from the RGB bits
     * with a scale of 1.1.
     */
    private static ParticleOptions particle(String type, int argb) {
        return switch (type) {
            case "magic" -> ParticleTypes.ENCHANTED_HIT;
            case "heart" -> ParticleTypes.HEART;
            case "spark" -> ParticleTypes.END_ROD;
            case "dust" -> new DustParticleOptions(argb & 0xFFFFFF, 1.1f);
            default -> ParticleTypes.CRIT;
        };
    }

    // ------------------------------------------------------------------ custom F3

    public static final String CUSTOM_F3 = "custom_f3";

    /**
     * True only while drawDebugUnsafe draws, so deferVanillaDebug returns false and the overlay's
     * own draw call is not skipped.
     */
    private static boolean redrawing;
    /**
     * Non-zero only during the vanilla redraw; reset to 0 in a finally block.
     */
    private static float debugSlide;
    /**
     * Once set it is never cleared, so custom F3 stays off for the rest of the session.
     */
    private static boolean deferBroken;
    /**
     * System.nanoTime of the last show/hide change, the start point of the open and close
     * animations.
     */
    private static long debugChanged;
    private static boolean debugWasShown;

    /** Horizontal slide offset (px) while the vanilla debug overlay is redrawn. */
    public static float debugSlide() {
        return debugSlide;
    }

    /** When true, the vanilla debug overlay is skipped so drawDebugOnTop can draw it later. */
    public static boolean deferVanillaDebug() {
        // Deferral happens only while the HUD is visible, no redraw is under way and no failure
        // has occurred.
        return !redrawing && !deferBroken && InGameHudVisibility.shouldRender(Minecraft.getInstance());
    }

    /** Redraws the debug overlay on top. */
    public static void drawDebugOnTop(GuiGraphicsExtractor gfx) {
        if (deferBroken) {
            return;
        }
        try {
            drawDebugUnsafe(gfx);
        } catch (RuntimeException | LinkageError error) {
            // First failure disables custom F3 permanently; deferVanillaDebug then
            // lets vanilla draw the debug screen again.
            deferBroken = true;
            DorneNo.LOGGER.warn("[DorneNo] Custom F3 disabled, vanilla debug screen restored", error);
        }
    }

    private static void drawDebugUnsafe(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        boolean shown = mc.getDebugOverlay().showDebugScreen();

        // Track show/hide changes every frame so the close animation has a valid start time.
        long now = System.nanoTime();
        // Runs before the enabled check, so toggling the module mid-animation still has a correct
        // start time.
        if (shown != debugWasShown) {
            debugWasShown = shown;
            debugChanged = now;
        }

        ModuleConfig c = cfg(CUSTOM_F3);
        boolean animate = c.enabled && c.extraBoolean("animation", true);
        // t runs 0 to 1 over 0.22 s since the last change; ease is a cubic ease-out, so t = 0.5
        // gives 0.875.
        float t = animate
                ? Math.min(1f, (now - debugChanged) / 1_000_000_000f / 0.22f)
                : 1f;
        float ease = 1f - (1f - t) * (1f - t) * (1f - t);
        float visible = shown ? ease : 1f - ease; // eased 0->1 open, 1->0 close
        // A hidden overlay is drawn only during its close animation, until visible drops to 0.01;
        // with animation off, or the module disabled, it is not drawn at all.
        if (!shown && (!animate || visible <= 0.01f)) {
            return;
        }

        redrawing = true;
        // The slide distance is 35% of the GUI width but at least 80 px; width 400 gives 140, so
        // visible 0.5 shifts the panel 70 px left.
        float slide = (1f - visible) * Math.max(80f, gfx.guiWidth() * 0.35f);
        try {
            if (c.enabled && c.extraBoolean("simple", false)) {
                // Push and pop sit in try/finally so an exception cannot leave the pose translated
                // for later drawing.
                gfx.pose().pushMatrix();
                try {
                    gfx.pose().translate(-slide, 0f);
                    drawSimpleDebug(gfx, mc, c, visible);
                } finally {
                    gfx.pose().popMatrix();
                }
            } else {
                // Vanilla F3 content, drawn late with the slide offset.
                debugSlide = slide;
                // Here the offset is not applied to the pose; it is exposed through the debugSlide
                // field and its accessor.
                mc.getDebugOverlay().extractRenderState(gfx);
            }
        } finally {
            debugSlide = 0f;
            redrawing = false;
        }
    }

    // Minimal F3 panel: FPS, block position, facing and chunk, plus the treasure hint.
    private static void drawSimpleDebug(GuiGraphicsExtractor gfx, Minecraft mc,
                                        ModuleConfig c, float visible) {
        if (mc.player == null) {
            return;
        }
        Font font = mc.font;

        int bx = mc.player.getBlockX();
        int by = mc.player.getBlockY();
        int bz = mc.player.getBlockZ();
        // Bitwise masking gives chunk-local coordinates for negative positions too: x = -1 gives
        // local 15 and chunk -1 via >> 4. The treasure hint needs local x and z both equal to 9,
        // plus the treasureHint option, which defaults to on.
        int lx = bx & 15;
        int lz = bz & 15;
        String facing = mc.player.getDirection().getName();

        String[] lines = {
                "FPS  " + mc.getFps(),
                String.format(Locale.ROOT, "XYZ  %d / %d / %d", bx, by, bz),
                Component.translatable("dorneno.f3.facing",
                        Component.translatable("dorneno.f3.dir." + facing)).getString(),
                Component.translatable("dorneno.f3.chunk", bx >> 4, bz >> 4, lx, lz).getString()
        };
        // Treasure hint when standing at chunk-local x/z 9/9.
        boolean treasure = c.extraBoolean("treasureHint", true) && lx == 9 && lz == 9;

        // The panel fits the widest line plus 6 px padding on each side; its height is 11 px per
        // line plus 8, so four lines give 52 px.
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, font.width(line));
        }
        int x1 = 4;
        int y1 = 4;
        int pad = 6;
        int x2 = x1 + w + pad * 2;
        int y2 = y1 + lines.length * 11 + 8;
        PanelRenderer.drawPanel(gfx, x1, y1, x2, y2, c, ConfigManager.get().blurEnabled);

        int y = y1 + pad;
        for (int i = 0; i < lines.length; i++) {
            int color = 0xFFE8EEF5;
            // Index 3 is the chunk line; pulse swings between 0 and 1 with a period of about 0.88
            // s.
            if (i == 3 && treasure) {
                // Pulsing gold on the chunk line.
                float pulse = 0.5f + 0.5f * Mth.sin(System.currentTimeMillis() / 140f);
                color = ColorUtil.lerpArgb(0xFFFFE7A0, 0xFFFFB300, pulse);
            }
            gfx.text(font, lines[i], x1 + pad, y, color, true);
            y += 11;
        }
        // The hint is drawn 3 px below the panel's bottom edge, outside its background.
        if (treasure) {
            gfx.text(font, Component.translatable("dorneno.f3.treasure"),
                    x1 + pad, y2 + 3, 0xFFFFC94A, true);
        }
    }
}
