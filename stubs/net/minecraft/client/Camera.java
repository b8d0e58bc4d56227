// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** First-person camera at the local player's eyes (origin when there is no player). */
public class Camera {
    private float fov = Float.NaN;

    public Entity getEntity() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.player;
    }

    public Vec3 position() {
        Entity entity = getEntity();
        // Always the player's eyes; Minecraft moves the camera back in third person.
        return entity == null ? Vec3.ZERO : entity.getEyePosition();
    }

    public Vec3 getPosition() {
        return position();
    }

    public float yRot() {
        Entity entity = getEntity();
        return entity == null ? 0.0f : entity.getYRot();
    }

    public float xRot() {
        Entity entity = getEntity();
        return entity == null ? 0.0f : entity.getXRot();
    }

    /** The field of view of the last frame (before the first frame: calculated now). */
    public float getFov() {
        return Float.isNaN(fov) ? calculateFov(1.0f) : fov;
    }

    /** Called by the game renderer before it draws the world. */
    public void update(float partialTicks) {
        fov = calculateFov(partialTicks);
    }

    /** No FOV effects (speed, water, spyglass): the FOV option. */
    private float calculateFov(float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? 70.0f : mc.options.fov().get();
    }

    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(180.0f - yRot()), (float) Math.toRadians(-xRot()), 0.0f);
    }
}
