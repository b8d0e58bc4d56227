// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** A container GUI: a centred image of imageWidth x imageHeight showing the menu's slots. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The widgets, then the menu's slots, drawn relative to the image corner (the panel image itself is not drawn). */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        gfx.pose().pushMatrix();
        gfx.pose().translate(leftPos, topPos);
        extractSlots(gfx, mouseX, mouseY);
        gfx.pose().popMatrix();
    }

    protected void extractSlots(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(gfx, slot, mouseX, mouseY);
            }
        }
    }

    protected void extractSlot(GuiGraphicsExtractor gfx, Slot slot, int mouseX, int mouseY) {
        gfx.item(slot.getItem(), slot.x, slot.y);
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
