// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStackTemplate;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }

    record ShowItem(ItemStackTemplate item) implements HoverEvent {
    }

    record ShowEntity(EntityTooltipInfo entity) implements HoverEvent {
    }

    record EntityTooltipInfo(UUID id, Optional<Component> name) {
        /** Name (if any) and the id, one line each. */
        public List<Component> getTooltipLines() {
            // Lacks the game's entity-type line before the id.
            List<Component> lines = new ArrayList<>();
            name.ifPresent(lines::add);
            lines.add(Component.literal(id.toString()));
            return lines;
        }
    }
}
