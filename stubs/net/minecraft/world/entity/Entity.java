// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, rotation and a few flags. The stand-in's tick moves entities with setPos/setYRot. */
public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean onGround;
    private boolean sprinting;
    public double fallDistance;

    public Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The outline colour: white, as no entity is on a team in the stand-in. */
    public int getTeamColor() {
        return 0xFFFFFF;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * Only the three fields change; Minecraft's setPos also moves the bounding box and the cached
     * block and chunk positions.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Remembers the current position and rotation as the previous tick's (for interpolation). */
    public void setOldPosAndRot() {
        xOld = x;
        yOld = y;
        zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return getYRot(partialTick);
    }

    /** Unit vector the entity looks along (yaw 0 = +z, pitch positive = down). */
    public Vec3 getViewVector(float partialTick) {
        // The partialTick argument is ignored here, unlike Minecraft, which interpolates the old
        // and current rotations.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    public AABB getBoundingBox() {
        double r = type.width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + type.height, z + r);
    }

    public double getEyeY() {
        return y + type.eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    /** Horizontal facing from the yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Water at the feet block. */
    public boolean isInWater() {
        // Minecraft instead reads a flag it updates each tick from the fluid across the whole
        // bounding box.
        return level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER);
    }

    public boolean isSwimming() {
        // Minecraft keeps a separate swimming flag rather than deriving it here from sprinting and
        // water.
        return sprinting && isInWater();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isInvisible() {
        // Always false in this stub; Minecraft reads the entity's shared invisible flag.
        return false;
    }

    public boolean isInvisibleTo(Player player) {
        return isInvisible();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean shouldShowName() {
        return false;
    }

    public boolean isRemoved() {
        // Always false here; in Minecraft it is true once a removal reason is set.
        return false;
    }

    public Entity getVehicle() {
        // Always null in this stub, unlike Minecraft, which returns the entity being ridden, so
        // isPassenger is always false here.
        return null;
    }

    public boolean isPassenger() {
        return getVehicle() != null;
    }

    public Component getDisplayName() {
        return Component.translatable(type.getDescriptionId());
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public EntityAttachments getAttachments() {
        return new EntityAttachments(type.height);
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }
}
