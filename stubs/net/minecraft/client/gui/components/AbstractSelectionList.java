// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A scrolling list of rows of equal height; one entry can be selected. */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractScrollArea {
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

    /**
     * Selection changes only through this call in this stub, which has no click handling on rows,
     * whereas the game selects the row under a click.
     */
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

    /** Places every row from its index and the scroll amount. */
    protected void repositionEntries() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setRectangle(getRowLeft(), getRowTop(i), getRowWidth(), itemHeight - 4);
        }
    }

    @Override
    protected int contentHeight() {
        return children.size() * itemHeight + 4;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        extractListBackground(gfx);
        repositionEntries();
        // Every row is drawn, even rows scrolled outside the list, with no clipping to its bounds,
        // unlike the game, which scissors the list area.
        for (E entry : List.copyOf(children)) {
            extractItem(gfx, mouseX, mouseY, partialTick, entry);
        }
        extractListSeparators(gfx);
        extractScrollbar(gfx);
    }

    protected void extractItem(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, E entry) {
        if (entry == selected) {
            extractSelection(gfx, entry, isFocused() ? 0xFFFFFFFF : 0xFF808080);
        }
        boolean hovered = mouseX >= entry.getX() && mouseX < entry.getX() + entry.getWidth()
                && mouseY >= entry.getY() && mouseY < entry.getY() + entry.getHeight();
        entry.extractContent(gfx, mouseX, mouseY, hovered, partialTick);
    }

    protected void extractListBackground(GuiGraphicsExtractor gfx) {
        gfx.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x80000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor gfx) {
        gfx.fill(getX(), getY() - 1, getX() + getWidth(), getY(), 0x33FFFFFF);
        gfx.fill(getX(), getY() + getHeight(), getX() + getWidth(), getY() + getHeight() + 1, 0x33FFFFFF);
    }

    protected void extractSelection(GuiGraphicsExtractor gfx, E entry, int color) {
        // This stub fills one solid rectangle in the given colour, whereas the game also fills a
        // black inner box so that only a border shows round the row.
        gfx.fill(entry.getX() - 2, entry.getY() - 2, entry.getX() + entry.getWidth() + 2, entry.getY() + entry.getHeight() + 2, color);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    /** One row; the list gives it its rectangle before drawing. */
    public abstract static class Entry<E extends Entry<E>> implements LayoutElement {
        private int x;
        private int y;
        private int width;
        private int height;

        public abstract void extractContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, boolean hovered, float partialTick);

        void setRectangle(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
