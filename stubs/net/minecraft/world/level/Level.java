// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements BlockGetter {
    private static final ResourceKey<Level> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace(path));
    }

    public abstract ResourceKey<Level> dimension();
}
