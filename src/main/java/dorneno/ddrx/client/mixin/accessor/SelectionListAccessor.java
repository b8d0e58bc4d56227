/*
 * Mixin accessor and invokers for a selection list: its entry list plus the list's own row-top,
 * row-bottom and entry-repositioning methods.
 */
package dorneno.ddrx.client.mixin.accessor;

import java.util.List;

import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the vanilla list's private entries and row geometry. */
@Mixin(AbstractSelectionList.class)
public interface SelectionListAccessor {
    /**
     * Typed as List<Object> so one accessor serves every entry type.
     */
    @Accessor("children")
    List<Object> dorneno$entries();

    @Invoker("getRowTop")
    int dorneno$rowTop(int index);

    @Invoker("getRowBottom")
    int dorneno$rowBottom(int index);

    @Invoker("repositionEntries")
    void dorneno$repositionEntries();
}
