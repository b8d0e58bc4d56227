// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(String id, EntityType<?> type) {
        super(id);
        this.type = type;
    }

    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        for (Item item : Items.ALL) {
            if (item instanceof SpawnEggItem egg && egg.type == type) return Optional.of(Holder.of(null, item));
        }
        return Optional.empty();
    }
}
