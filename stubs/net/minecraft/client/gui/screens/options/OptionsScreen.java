// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The options hub: Video Settings and Done (the other sub-pages are not part of the stand-in). */
public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("options.video"),
                button -> minecraft.gui.setScreen(new VideoSettingsScreen(this, minecraft, options)))
                .bounds(width / 2 - 155, height / 6 + 48, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
