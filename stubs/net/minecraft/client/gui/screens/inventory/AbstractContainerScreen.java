// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** A container GUI: a centred image of imageWidth x imageHeight showing the title and the menu's slots. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final Identifier SLOT_HIGHLIGHT_BACK = Identifier.withDefaultNamespace("container/slot_highlight_back");
    private static final Identifier SLOT_HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");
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

    /** The menu background, then the panel image (extractBg). */
    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(gfx, mouseX, mouseY, partialTick);
        extractBg(gfx, partialTick, mouseX, mouseY);
    }

    /** The panel image; each container screen blits its own texture (none here). */
    protected void extractBg(GuiGraphicsExtractor gfx, float partialTick, int mouseX, int mouseY) {
    }

    /**
     * The widgets, then relative to the image corner: the labels, the hovered slot's highlight (back), the menu's
     * slots and the highlight's front; then the hovered item's tooltip.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        gfx.pose().pushMatrix();
        gfx.pose().translate(leftPos, topPos);
        extractLabels(gfx, mouseX, mouseY);
        Slot hovered = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive() && mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17
                    && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) {
                hovered = slot;
            }
        }
        if (hovered != null) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_BACK, hovered.x - 4, hovered.y - 4, 24, 24);
        }
        extractSlots(gfx, mouseX, mouseY);
        if (hovered != null) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_FRONT, hovered.x - 4, hovered.y - 4, 24, 24);
        }
        gfx.pose().popMatrix();
        if (hovered != null && !hovered.getItem().isEmpty()) {
            gfx.setTooltipForNextFrame(font, hovered.getItem(), mouseX, mouseY);
        }
    }

    /** The title in vanilla's dark grey label colour at (8, 6) of the image. */
    protected void extractLabels(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Only the title; vanilla also draws the player inventory label.
        gfx.text(font, title, 8, 6, 0xFF404040, false);
    }

    protected void extractSlots(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(gfx, slot, mouseX, mouseY);
            }
        }
    }

    protected void extractSlot(GuiGraphicsExtractor gfx, Slot slot, int mouseX, int mouseY) {
        // No stack count or durability bar, unlike vanilla, which draws item decorations.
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
