// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/** A fluid kind; each belongs to one tag. */
public final class Fluid {
    public static final Fluid EMPTY = new Fluid("empty", null);
    public static final Fluid WATER = new Fluid("water", FluidTags.WATER);
    public static final Fluid LAVA = new Fluid("lava", FluidTags.LAVA);

    private final String name;
    private final TagKey<Fluid> tag;

    private Fluid(String name, TagKey<Fluid> tag) {
        this.name = name;
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.tag != null && this.tag.equals(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
