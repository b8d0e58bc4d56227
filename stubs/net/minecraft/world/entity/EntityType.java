// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    private final String id;
    final float width;
    final float height;
    final float eyeHeight;

    public EntityType(String id, float width, float height, float eyeHeight) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public String getDescriptionId() {
        return "entity.minecraft." + id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
