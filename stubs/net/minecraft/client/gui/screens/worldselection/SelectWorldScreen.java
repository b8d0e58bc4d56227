// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world list page: a search box over the list of worlds in saves/. */
public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;
    private EditBox searchBox;
    private WorldSelectionList list;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        searchBox = addRenderableWidget(new EditBox(font, width / 2 - 100, 22, 200, 20, Component.translatable("selectWorld.search")));
        // No buttons are added; vanilla puts play, create, edit, delete and cancel below the list.
        list = addRenderableWidget(new WorldSelectionList(width, height - 112, 48));
        setInitialFocus(searchBox);
    }

    @Override
    protected void repositionElements() {
        searchBox.setPosition(width / 2 - 100, 22);
        list.setRectangle(width, height - 112, 0, 48);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
