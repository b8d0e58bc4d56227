// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** Nearest entity in the search box whose box the segment from-to crosses, within maxDistSqr of from. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistSqr) {
        // On any level but a client level this stub finds nothing; the game searches any level.
        if (!(shooter.level() instanceof ClientLevel level)) return null;
        EntityHitResult best = null;
        double bestSqr = maxDistSqr;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == shooter || !filter.test(entity)) continue;
            AABB bb = entity.getBoundingBox();
            if (!bb.intersects(box)) continue;
            Vec3 hit = bb.contains(from) ? from : bb.clip(from, to).orElse(null);
            if (hit == null) continue;
            double d = from.distanceToSqr(hit);
            if (d < bestSqr) {
                best = new EntityHitResult(entity, hit);
                bestSqr = d;
            }
        }
        return best;
    }
}
