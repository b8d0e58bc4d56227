// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.options;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Video settings; the options are listed (no option widgets in the stand-in). */
public class VideoSettingsScreen extends OptionsSubScreen {
    /** What the option list would show. */
    private List<OptionInstance<?>> shownOptions = List.of();

    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(lastScreen, options, Component.translatable("options.videoTitle"));
    }

    @Override
    protected void init() {
        shownOptions = List.of(displayOptions(options));
    }

    private static OptionInstance<?>[] displayOptions(Options options) {
        return new OptionInstance<?>[] {options.fullscreen(), options.framerateLimit(), options.enableVsync()};
    }
}
