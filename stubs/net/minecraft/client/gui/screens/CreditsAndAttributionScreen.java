// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The credits hub; its links open nothing in the stand-in, Done goes back. */
public class CreditsAndAttributionScreen extends Screen {
    private final Screen lastScreen;

    public CreditsAndAttributionScreen(Screen lastScreen) {
        super(Component.translatable("credits_and_attribution.screen.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        int x = width / 2 - 100;
        addRenderableWidget(Button.builder(Component.translatable("credits_and_attribution.button.credits"), button -> { })
                .bounds(x, height / 2 - 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("credits_and_attribution.button.attribution"), button -> { })
                .bounds(x, height / 2, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(x, height - 28, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
