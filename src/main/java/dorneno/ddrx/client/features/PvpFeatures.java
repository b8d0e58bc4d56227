package dorneno.ddrx.client.features;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.CameraProjection;
import dorneno.ddrx.client.render.SmoothShapes;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

/**
 * Client-side PvP quality features: hit color, hit indicator with health bars, and
 * damage direction indicator.
 */
public final class PvpFeatures {
    public static final String HIT_COLOR = "hit_color";
    public static final String HIT_INDICATOR = "hit_indicator";
    public static final String DAMAGE_INDICATOR = "damage_indicator";

    /** Overlay color written when Hit Color is off. */
    private static final int VANILLA_HURT = 0xB2FF0000;

    /** Default tint of the custom hit overlay. */
    public static final int DEFAULT_HIT_COLOR = 0x4DFF0000;
    public static final int DEFAULT_INDICATOR_COLOR = 0xFFFF3B3B;
    public static final int DEFAULT_OTHER_COLOR = 0xFFFFA040;
    public static final int DEFAULT_DAMAGE_COLOR = 0xD0FF2A2A;

    /* ---- Hit Color: edit the vanilla hurt texture's pixels -------------------- */

    private static ModuleConfig cfg(String id) {
        return ConfigManager.get().moduleConfig(id);
    }
    /**
     * The hurt overlay texture; its pixels are rewritten to recolor the hit flash.
     */
    private static DynamicTexture overlay;
    /**
     * -1 is the "nothing written yet" key; a real key only equals -1 when both packed colors are
     * 0xFFFFFFFF.
     */
    private static long applied = -1L;

    /** Stores the captured overlay texture and forces the colors to be rewritten. */
    public static void captureOverlay(DynamicTexture texture) {
        overlay = texture;
        applied = -1L;
    }

    /**
     * Writes the overlay pixels only when the wanted colors changed since the last write.
     */
    private static void tickHitColor() {
        if (overlay == null) return;
        NativeImage pixels;
        ModuleConfig c = cfg(HIT_COLOR);
        int want = VANILLA_HURT;
        if (c.enabled) {
            int user = c.textColor("hit", DEFAULT_HIT_COLOR);
            // The user alpha is inverted before writing (e.g. 0x4D becomes 0xB2), so a low
            // configured alpha gives a strong overlay pixel; the pixel alpha is taken as the
            // complement of the tint strength.
            int alpha = 0xFF - (user >>> 24);
            want = alpha << 24 | user & 0x00FFFFFF;
        }
        int fill = dorneno.ddrx.client.features.NewFeatures.fillColor();
        // The fill color gets the same alpha inversion; shifts bind tighter than |, so this reads
        // as ((0xFF - a) << 24) | rgb.
        int wantFill = 0xFF - (fill >>> 24) << 24 | fill & 0x00FFFFFF;
        // Both packed colors form one 64-bit key; the low word is masked so a negative int does
        // not sign-extend over the hit color bits.
        long key = (long) want << 32 | wantFill & 0xFFFFFFFFL;
        // Skipping unchanged keys avoids a pixel rewrite and texture upload every tick.
        if (key == applied) return;
        try {
            pixels = overlay.getPixels();
            if (pixels == null) return;
            // Row 0 takes the fill color, rows 1-7 the hit color.
            for (int y = 0; y < 8; y++) {
                int argb = y == 0 ? wantFill : want;
                for (int x = 0; x < 16; x++) pixels.setPixel(x, y, argb);
            }
            overlay.upload();
            applied = key;
        } catch (RuntimeException | LinkageError error) {
            // On any failure the texture is dropped, so it is never retried until captureOverlay
            // supplies a new one.
            overlay = null;
        }
    }

    /* ---- Hit Indicator: floating damage numbers ------------------------------- */
    // Tracks health deltas per entity. Damage attributed to this client's hits uses the
    // indicator color; damage from other sources uses the other color. Deltas are matched
    // to a hit through a short window of ticks, since health arrives from the server later.

    private static final class Track {
        final LivingEntity entity;
        float last;
        /**
         * -1000 places the last event far outside the 10-tick attribution window.
         */
        long mineTick = -1000L;
        long foreignTick = -1000L;
        /** Real time of the last hit, drives the health-bar display window. */
        long lastHitNanos;
        /** Where the popup for the last own hit appears. */
        Vec3 at;
        /** Predicted damage for the last own hit. */
        float estimate;
        int idle;
        float shown;
        float trail;
        float alpha;
        boolean target;

        Track(LivingEntity entity) {
            this.entity = entity;
            this.last = entity.getHealth();
            this.shown = this.trail = HealthMemory.health(entity);
        }
    }

    /** One floating number. {@code at} stays fixed; the animation is derived from age. */
    private static final class Popup {
        final Vec3 at;
        final float hearts;
        final int color;
        final long born = System.nanoTime();
        /** Horizontal scatter: -0.35, 0 or 0.35. */
        final float drift;

        Popup(Vec3 at, float hearts, int color, float drift) {
            this.at = at;
            this.hearts = hearts;
            this.color = color;
            this.drift = drift;
        }
    }

    private static final Map<LivingEntity, Track> tracks = new IdentityHashMap<>();
    private static final List<Popup> popups = new ArrayList<>();
    private static long tickCount;
    private static final double LIFE = 1.1;

    /**
     * Every lookup resets idle, so touched entities stay tracked.
     */
    private static Track track(LivingEntity entity) {
        Track t = tracks.get(entity);
        if (t == null) {
            // Beyond 64 tracks new entities are ignored; callers must handle null.
            if (tracks.size() > 64) return null; // bound work in massive fights
            t = new Track(entity);
            tracks.put(entity, t);
        }
        t.idle = 0;
        return t;
    }

    /** Client-side swing: opens the attribution grace window. */
    public static void onAttack(Entity target) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !(target instanceof LivingEntity living)) return;
        if (!cfg(HIT_INDICATOR).enabled) return;
        Track t = track(living);
        if (t == null) return;
        t.mineTick = tickCount;
        t.lastHitNanos = System.nanoTime();
        // Predict where the hit lands and how much it deals; the server's health update
        // only arrives later.
        t.at = hitPoint(mc, living);
        t.estimate = estimateDamage(mc, living);
    }

    /**
     * Predicts the attack damage: the attack damage attribute (or base plus the held
     * item's additive modifiers, whichever is larger) scaled by the attack charge, times
     * 1.5 on a critical hit, plus the item's bonus against the target.
     */
    private static float estimateDamage(Minecraft mc, LivingEntity target) {
        try {
            LocalPlayer player = mc.player;
            float scale = player.getAttackStrengthScale(0.5F);
            Holder<Attribute> attackDamage = Attributes.ATTACK_DAMAGE;
            double[] fromItem = {player.getAttributeBaseValue(attackDamage)};
            player.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND,
                    (attribute, modifier) -> {
                        if (attribute.value() == attackDamage.value()
                                && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                            fromItem[0] += modifier.amount();
                        }
                    });
            float damage = (float) Math.max(player.getAttributeValue(attackDamage), fromItem[0]);
            damage *= 0.2F + scale * scale * 0.8F;

            double fall = player.fallDistance;
            boolean crit = scale > 0.9F && fall > 0.0 && !player.onGround()
                    && !player.onClimbable() && !player.isInWater() && !player.isPassenger()
                    && !player.isSprinting();
            if (crit) damage *= 1.5F;

            DamageSource source = player.damageSources().playerAttack(player);
            damage += player.getMainHandItem().getItem()
                    .getAttackDamageBonus(target, damage, source);
            return damage;
        } catch (RuntimeException | LinkageError error) {
            return 0.0F;
        }
    }

    /**
     * Mine or other, decided from the event itself: {@code source.getEntity()} is the
     * player.
     */
    public static void onDamageEvent(LivingEntity entity, DamageSource source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || entity == null || source == null) return;
        if (entity == mc.player) {
            onPlayerHurt(source);
            return;
        }
        ModuleConfig c = cfg(PvpFeatures.HIT_INDICATOR);
        if (!c.enabled) return;
        if (source.getEntity() == mc.player) {
            Track t = track(entity);
            if (t == null) return;
            // Without a recent local strike, place the popup above the entity and drop
            // the prediction.
            if (tickCount - t.mineTick > 2) {
                t.at = upper(entity);
                t.estimate = 0f; // a confirmed event supersedes the formula
            }
            t.mineTick = tickCount;
            t.lastHitNanos = System.nanoTime();
        } else if (c.extraBoolean("otherDamage", true)) {
            // Foreign damage is tracked only for entities already tracked or under the crosshair,
            // which keeps the map small.
            if (tracks.containsKey(entity) || entity == lookedAt(mc)) {
                Track t = track(entity);
                if (t != null) t.foreignTick = tickCount;
            }
        }
    }

    /** The living entity in the crosshair within interaction range, cached per tick. */
    private static LivingEntity lookedAt(Minecraft mc) {
        if (mc.player == null || mc.level == null) return null;
        // One raycast per tick; renders and events in the same tick reuse the result.
        if (lookFrame == tickCount) return lookCache;
        lookFrame = tickCount;
        lookCache = null;
        LocalPlayer player = mc.player;
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        double range = player.entityInteractionRange();
        BlockHitResult block = mc.level.clip(new ClipContext(eye, eye.add(view.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The entity search stops at the first blocking block, so entities behind walls are not
        // picked.
        double max = block.getType() == HitResult.Type.MISS
                ? range : block.getLocation().distanceTo(eye);
        AABB box =
                player.getBoundingBox().expandTowards(view.scale(max)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, eye.add(view.scale(max)),
                box, e -> !e.isSpectator() && e.isPickable() && e instanceof LivingEntity, max * max);
        lookCache = hit != null && hit.getEntity() instanceof LivingEntity living && living.isAlive()
                ? living : null;
        return lookCache;
    }

    private static long lookFrame = -1;
    private static LivingEntity lookCache;

    /** Where the view ray touches the slightly inflated hitbox, else three quarters up the entity. */
    private static Vec3 hitPoint(Minecraft mc, LivingEntity entity) {
        AABB box = entity.getBoundingBox();
        Vec3 eye = mc.player.getEyePosition();
        Optional<Vec3> clip = box.inflate(0.1)
                .clip(eye, eye.add(mc.player.getViewVector(1.0F).scale(8.0)));
        if (clip.isPresent()) return clip.get();
        return new Vec3(entity.getX(), box.minY + entity.getBbHeight() * 0.75, entity.getZ());
    }

    private static void tickHitIndicator() {
        tickCount++;
        ModuleConfig c = cfg(HIT_INDICATOR);
        if (!c.enabled) {
            tracks.clear();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        boolean other = c.extraBoolean("otherDamage", true);
        // The subject of the health bar: what the crosshair rests on, read every tick so
        // the bar track costs one raycast instead of one per render frame.
        LivingEntity looked = c.extraBoolean("healthBar", true) ? lookedAt(mc) : null;
        if (looked != null) track(looked);
        int mine = c.textColor("text", DEFAULT_INDICATOR_COLOR);
        int foreign = c.textColor("other", DEFAULT_OTHER_COLOR);
        Iterator<Track> it = tracks.values().iterator();
        while (it.hasNext()) {
            Track t = it.next();
            // Removed entities stay until their bar has faded out.
            if (t.entity.isRemoved() && t.alpha <= 0.01f) {
                it.remove();
                continue;
            }
            float now = t.entity.getHealth();
            if (now < t.last - 0.01f) {
                // Health below zero is clamped so the delta never exceeds the health that was
                // left, e.g. last 4, now -3 gives 4.
                float delta = t.last - Math.max(0f, now);
                // The more recent event wins, so a server hit recorded after a local strike
                // is never billed as somebody else's.
                boolean byMe = tickCount - t.mineTick <= 10 && t.mineTick >= t.foreignTick;
                boolean byOther = !byMe && tickCount - t.foreignTick <= 10;
                if (byMe) {
                    // When the hit killed, health is already 0: show the damage you predicted
                    // if it is larger — overkill is never knowable from health.
                    float dealt = now <= 0f ? Math.max(delta, t.estimate) : delta;
                    // Popups are in hearts, so 7 health becomes 3.5.
                    addPopup(t.at != null ? t.at : upper(t.entity), dealt / 2f, mine);
                    // Reset so one strike yields one number even if health drops again within the
                    // window.
                    t.mineTick = -1000L; // one strike, one number
                } else if (byOther && other) {
                    addPopup(upper(t.entity), delta / 2f, foreign);
                    t.foreignTick = -1000L;
                }
                // Damage proves the entity is relevant: keep its bar alive while hurt.
                t.idle = 0;
            }
            t.last = now;
            // The bar follows the crosshair and holds briefly after a hit.
            boolean keep = t.entity == looked
                    || System.nanoTime() - t.lastHitNanos < 2_500_000_000L;
            t.target = keep && t.entity.isAlive();
            // A track is dropped only after 60 idle ticks and a finished fade; track() resets idle
            // whenever the entity is touched.
            if (!keep && ++t.idle > 60 && t.alpha <= 0.01f) it.remove();
        }
    }

    private static Vec3 upper(LivingEntity entity) {
        return new Vec3(entity.getX(), entity.getBoundingBox().minY + entity.getBbHeight() * 0.8,
                entity.getZ());
    }

    private static void addPopup(Vec3 at, float hearts, int color) {
        if (hearts < 0.05f) return;
        // Offsets cycle -0.35, 0, 0.35 by list size, so consecutive popups spread out.
        float side = (popups.size() % 3 - 1) * 0.35f; // deterministic scatter from recency
        popups.add(new Popup(at, hearts, color, side));
        // At most 24 popups; the oldest is dropped first.
        if (popups.size() > 24) popups.remove(0);
    }

    /** Vanilla heart sprites, so the bar matches what you already read on the HUD. */
    private static final Identifier HEART_CONTAINER =
            Identifier.withDefaultNamespace("hud/heart/container");
    private static final Identifier HEART_FULL =
            Identifier.withDefaultNamespace("hud/heart/full");
    private static long lastBarNanos;

    /** Health hearts above tracked entities. */
    private static void renderHealthBars(GuiGraphicsExtractor gfx) {
        ModuleConfig c = cfg(HIT_INDICATOR);
        long nowNanos = System.nanoTime();
        // Frame delta in seconds, capped at 0.1 so a stall does not jump animations; the first
        // frame uses 0.
        float dt = lastBarNanos == 0 ? 0f
                : Math.min(0.1f, (nowNanos - lastBarNanos) / 1_000_000_000f);
        lastBarNanos = nowNanos;
        if (!c.enabled || !c.extraBoolean("healthBar", true) || tracks.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        float[] out = new float[3];
        for (Track t : tracks.values()) {
            LivingEntity e = t.entity;
            float health = Math.max(0f, HealthMemory.health(e));
            t.alpha = approach(t.alpha, t.target ? 1f : 0f, dt * 5f);
            // Exponential smoothing independent of frame rate: after dt seconds the gap shrinks by
            // exp(-14·dt).
            t.shown += (health - t.shown) * (1f - (float) Math.exp(-dt * 14f));
            // The trail holds the pre-hit health so the lost portion stays visible briefly.
            if (health > t.trail) t.trail = health;
            // The trail holds for 350 ms after a hit before easing toward the shown value.
            if (nowNanos - t.lastHitNanos > 350_000_000L) {
                t.trail += (t.shown - t.trail) * (1f - (float) Math.exp(-dt * 5f));
            }
            if (t.alpha <= 0.01f) continue;
            // Interpolated position so the bar moves smoothly with the entity.
            double x = Mth.lerp(partial, e.xOld, e.getX());
            double y = Mth.lerp(partial, e.yOld, e.getY())
                    + e.getBbHeight() + (e.shouldShowName() || e instanceof Player ? 0.75 : 0.35);
            double z = Mth.lerp(partial, e.zOld, e.getZ());
            if (!CameraProjection.project(x, y, z, w, h, out)) continue;
            // out[2] is used as distance; bars beyond 32 are skipped.
            if (out[2] > 32) continue; // too far to read
            drawHearts(gfx, mc, Math.round(out[0]), Math.round(out[1]),
                    e.getMaxHealth(), t.shown, t.trail, t.alpha);
        }
    }

    private static float approach(float value, float target, float step) {
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    /**
     * Hearts drawn like the HUD row, at most ten; each heart covers max/count health.
     * Above 20.5 max health a numeric heart label follows the row.
     */
    private static void drawHearts(GuiGraphicsExtractor gfx, Minecraft mc,
                                   int cx, int bottom, float max, float shown, float trail, float alpha) {
        // A minimum of 1 keeps count at least 1, so perHeart never divides by zero.
        max = Math.max(1f, max);
        // One heart per 2 health, at most ten; e.g. max 40 gives 10 hearts of 4 health each, max 7
        // gives 4 hearts of 1.75.
        int count = Math.min(10, (int) Math.ceil(max / 2f));
        float perHeart = max / count;
        // Hearts sit 8px apart and the sprite is 9px wide, so the row is count·8+1 wide.
        int width = count * 8 + 1;
        int x0 = cx - width / 2;
        int y0 = bottom - 9;
        int a = Math.round(alpha * 255f);
        int white = a << 24 | 0x00FFFFFF;
        for (int i = 0; i < count; i++) {
            int hx = x0 + i * 8;
            VanillaGuiRenderer.blitSpriteTinted(gfx, HEART_CONTAINER, hx, y0, 9, 9, white);
            // Trail first (lower, paler pass), then the live fill on top.
            fillPart(gfx, hx, y0, (trail - i * perHeart) / perHeart, Math.round(alpha * 150f) << 24 | 0x00FFFFFF);
            fillPart(gfx, hx, y0, (shown - i * perHeart) / perHeart, white);
        }
        if (max > 20.5f) {
            String label = hearts(Math.max(0f, shown) / 2f) + " \u2764";
            gfx.text(mc.font, label, x0 + width + 3, y0 + 1, a << 24 | 0xFF5555, true);
        }
    }

    /** Fill a heart from the left by {@code part} (0..1) without bleeding past the edge. */
    private static void fillPart(GuiGraphicsExtractor gfx, int x, int y,
                                 float part, int color) {
        if (part <= 0.01f) return;
        if (part >= 0.99f) {
            VanillaGuiRenderer.blitSpriteTinted(gfx, HEART_FULL, x, y, 9, 9, color);
            return;
        }
        // The sprite is 9px with a 1px inset; sweep only the filled width.
        int edge = x + 1 + Math.round(part * 7f);
        UiScissor.enable(gfx, x, y, edge, y + 9);
        VanillaGuiRenderer.blitSpriteTinted(gfx, HEART_FULL, x, y, 9, 9, color);
        gfx.disableScissor();
    }

    private static String hearts(float value) {
        // Round to one decimal and drop a trailing ".0".
        float rounded = Math.round(value * 10f) / 10f;
        // 2.0 prints as "2", 2.25 rounds to "2.3".
        return rounded == (int) rounded ? String.valueOf((int) rounded) : String.valueOf(rounded);
    }

    private static void renderHitIndicator(GuiGraphicsExtractor gfx) {
        if (popups.isEmpty()) return;
        ModuleConfig c = cfg(HIT_INDICATOR);
        if (!c.enabled) {
            popups.clear();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Size is a percentage clamped to 50..300, giving a scale of 0.5..3.
        float size = Math.max(50, Math.min(300, c.extraInt("size", 100))) / 100f;
        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        float[] out = new float[3];
        long now = System.nanoTime();
        Iterator<Popup> it = popups.iterator();
        while (it.hasNext()) {
            Popup p = it.next();
            double age = (now - p.born) / 1_000_000_000D;
            if (age >= LIFE) {
                it.remove();
                continue;
            }
            double t = age / LIFE;
            // Rise reaches 0.55 blocks at the end of LIFE; the cubic front-loads the motion.
            double rise = 0.55 * (1.0 - Math.pow(1.0 - t, 3)); // ease out: fast lift, soft stop
            if (!CameraProjection.project(
                    p.at.x, p.at.y + rise, p.at.z, w, h, out)) continue;
            // Punch in, hold, then dissolve.
            float pop = age < 0.12 ? (float) (1.45 - 0.45 * (age / 0.12)) : 1f;
            // Fully opaque for the first 60% of life, then linear to zero.
            float fade = t < 0.6 ? 1f : (float) (1.0 - (t - 0.6) / 0.4);
            // Digits roll up from zero instead of appearing whole.
            float shown = p.hearts * (float) Math.min(1.0, age / 0.18);
            int color = p.color;
            int alpha = Math.round((color >>> 24) * fade);
            if (alpha < 8) continue;
            Component text = Component.literal("-" + hearts(shown) + " \u2764")
                    .withStyle(ChatFormatting.BOLD);
            // Distance falloff, clamped so far numbers stay legible.
            float distance = Math.max(1f, out[2]);
            // Scale is 4/distance clamped to 0.55..1.3, so at distance 8 it is 0.55 of size.
            float scale = size * pop * Math.max(0.55f, Math.min(1.3f, 4f / distance));
            float x = out[0] + p.drift * 22f * scale;
            gfx.pose().pushMatrix();
            gfx.pose().translate(x, out[1]);
            gfx.pose().scale(scale, scale);
            gfx.text(mc.font, text, -mc.font.width(text) / 2, -4, alpha << 24 | color & 0x00FFFFFF, true);
            gfx.pose().popMatrix();
        }
    }

    /* ---- Damage Indicator: directional arc on hit ----------------------------- */

    private static final class Hurt {
        final Vec3 from;
        final long born = System.nanoTime();

        Hurt(Vec3 from) {
            this.from = from;
        }
    }

    private static final List<Hurt> hurts = new ArrayList<>();

    private static void onPlayerHurt(DamageSource source) {
        if (!cfg(DAMAGE_INDICATOR).enabled) return;
        Vec3 from = source.getSourcePosition();
        if (from == null) {
            Entity attacker = source.getEntity();
            if (attacker != null) from = attacker.position();
        }
        Minecraft mc = Minecraft.getInstance();
        // A source at the player's own position has no meaningful direction.
        if (from == null || mc.player == null || from.distanceToSqr(mc.player.position()) < 0.04) return;
        hurts.add(new Hurt(from));
        // At most 8 arcs; the oldest is dropped first.
        if (hurts.size() > 8) hurts.remove(0);
    }

    private static void renderDamageIndicator(GuiGraphicsExtractor gfx) {
        if (hurts.isEmpty()) return;
        ModuleConfig c = cfg(DAMAGE_INDICATOR);
        Minecraft mc = Minecraft.getInstance();
        if (!c.enabled || mc.player == null) {
            hurts.clear();
            return;
        }
        // Duration is tenths of a second clamped to 5..40, i.e. 0.5 to 4 s.
        double life = Math.max(5, Math.min(40, c.extraInt("duration", 15))) / 10.0;
        int color = c.textColor("indicator", DEFAULT_DAMAGE_COLOR);
        float radius = Math.max(20, Math.min(120, c.extraInt("radius", 42)));
        float cx = gfx.guiWidth() / 2f;
        float cy = gfx.guiHeight() / 2f;
        float playerYaw = mc.player.getViewYRot(1.0F);
        Vec3 me = mc.player.position();
        long now = System.nanoTime();
        Iterator<Hurt> it = hurts.iterator();
        while (it.hasNext()) {
            Hurt hurt = it.next();
            double age = (now - hurt.born) / 1_000_000_000D;
            if (age >= life) {
                it.remove();
                continue;
            }
            // Fades in over 80 ms, then stays full until the last half of life and falls linearly
            // to zero.
            float fade = age < 0.08 ? (float) (age / 0.08)
                    : (float) Math.min(1.0, (life - age) / (life * 0.5));
            int alpha = Math.round((color >>> 24) * fade);
            if (alpha < 6) continue;
            double dx = hurt.from.x - me.x;
            double dz = hurt.from.z - me.z;
            // atan2(-dx, dz) gives a yaw in the game's convention, so rel 0 means straight ahead
            // and the arc is drawn at the top.
            float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float rel = Mth.wrapDegrees(targetYaw - playerYaw);
            // Arc grows to full radius right after it appears.
            float grow = age < 0.12 ? (float) (0.85 + 0.15 * (age / 0.12)) : 1f;
            drawArc(gfx, cx, cy, radius * grow, rel, alpha << 24 | color & 0x00FFFFFF);
        }
    }

    /**
     * A tapered arc wedge centred on {@code degrees} around the screen centre, filled as
     * one polygon.
     */
    private static void drawArc(GuiGraphicsExtractor gfx,
                                float cx, float cy, float radius, float degrees, int color) {
        int steps = 14;
        float span = 46f; // degrees of arc
        float thick = Math.max(4f, radius * 0.15f);
        // Outer edge points run forward at 0..steps and inner points are stored reversed at the
        // end, so the arrays trace one closed outline.
        float[] xs = new float[steps * 2 + 2];
        float[] ys = new float[steps * 2 + 2];
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            double a = Math.toRadians(degrees - span / 2 + span * t);
            // Taper the thickness toward the ends so the wedge tips read as points.
            float taper = (float) Math.sin(Math.PI * t);
            // Outer reaches radius plus the full thickness at mid-arc and 35% of it at the tips.
            float outer = radius + thick * (0.35f + 0.65f * taper);
            float inner = radius - thick * 0.15f * taper;
            xs[i] = cx + (float) Math.sin(a) * outer;
            ys[i] = cy - (float) Math.cos(a) * outer;
            xs[steps * 2 + 1 - i] = cx + (float) Math.sin(a) * inner;
            ys[steps * 2 + 1 - i] = cy - (float) Math.cos(a) * inner;
        }
        SmoothShapes.fillPolygon(gfx, xs, ys, color);
    }

    /* ---- Dispatch -------------------------------------------------------------- */

    public static void tick(Minecraft mc) {
        tickHitColor();
        HealthMemory.tick(mc);
        // Leaving the world clears all state, so entity references are not kept across levels.
        if (mc.level == null) {
            tracks.clear();
            popups.clear();
            hurts.clear();
            return;
        }
        tickHitIndicator();
    }

    /**
     * A render failure discards popups and arcs so the bad entry is not drawn again each frame.
     */
    public static void extractRenderState(GuiGraphicsExtractor gfx) {
        try {
            renderHealthBars(gfx);
            renderHitIndicator(gfx);
            renderDamageIndicator(gfx);
        } catch (RuntimeException | LinkageError error) {
            popups.clear();
            hurts.clear();
        }
    }

    private PvpFeatures() {}
}
