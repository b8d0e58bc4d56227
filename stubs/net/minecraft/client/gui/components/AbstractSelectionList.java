// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A scrolling list of rows of equal height; one entry can be selected. */
public abstract class AbstractSelectionList<E> extends AbstractScrollArea {
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + getWidth() / 2 - getRowWidth() / 2 + 2;
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount() + index * itemHeight;
    }

    protected int getRowBottom(int index) {
        return getRowTop(index) + itemHeight;
    }

    /** Rows are placed from their index, so there is nothing to recompute. */
    protected void repositionEntries() {
    }

    @Override
    protected int contentHeight() {
        return children.size() * itemHeight + 4;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
