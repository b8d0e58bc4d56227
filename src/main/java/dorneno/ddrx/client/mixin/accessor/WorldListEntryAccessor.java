package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the level summary behind a world-selection list entry. */
@Mixin(WorldSelectionList.WorldListEntry.class)
public interface WorldListEntryAccessor {
    /**
     * Summary for the world the entry shows in the selection list.
     */
    @Accessor("summary")
    LevelSummary dorneno$summary();
}
