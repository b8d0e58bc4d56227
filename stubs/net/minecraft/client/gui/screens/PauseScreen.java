// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/** The game menu (Back to Game, Options, Disconnect), or only a "paused" title without the menu. */
public class PauseScreen extends Screen {
    /**
     * Only three buttons are added; vanilla's game menu also offers Advancements, Statistics and
     * Open to LAN, among others.
     */
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) {
            return;
        }
        int x = width / 2 - 102;
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"),
                button -> minecraft.gui.setScreen(null)).bounds(x, y + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                button -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))).bounds(x, y + 96, 204, 20).build());
        // Disconnect always opens the title screen here; vanilla goes back to the server list
        // after a multiplayer game.
        addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"), button -> {
            minecraft.disconnectFromWorld(Component.translatable("menu.disconnect"));
            minecraft.gui.setScreen(new TitleScreen());
        }).bounds(x, y + 120, 204, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) {
            super.extractBackground(gfx, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        gfx.centeredText(font, title, width / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF);
    }
}
