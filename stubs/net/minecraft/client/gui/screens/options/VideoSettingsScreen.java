// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.options;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Video settings: one button per option, two to a row (the stand-in has no scrolling option list). */
public class VideoSettingsScreen extends OptionsSubScreen {
    /** What the option list would show. */
    private List<OptionInstance<?>> shownOptions = List.of();

    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(lastScreen, options, Component.translatable("options.videoTitle"));
    }

    @Override
    protected void init() {
        shownOptions = List.of(displayOptions(options));
        for (int i = 0; i < shownOptions.size(); i++) {
            addRenderableWidget(shownOptions.get(i).createButton(options, width / 2 - 155 + i % 2 * 160, 32 + i / 2 * 24, 150));
        }
    }

    private static OptionInstance<?>[] displayOptions(Options options) {
        // Only three options are shown; vanilla lists many more, such as render distance and GUI
        // scale.
        return new OptionInstance<?>[] {options.fullscreen(), options.framerateLimit(), options.enableVsync()};
    }
}
