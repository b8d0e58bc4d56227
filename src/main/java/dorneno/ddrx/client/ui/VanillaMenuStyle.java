package dorneno.ddrx.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;

import dorneno.ddrx.client.config.ConfigManager;

/**
 * Gating rules for the vanilla-menu restyle: which screens the pass touches.
 */
public final class VanillaMenuStyle {
    private VanillaMenuStyle() {}

    public static boolean enabled() {
        return !ConfigManager.get().useClassicPauseScreen;
    }

    /** Options screens, pack and credits screens, world/server lists and form screens. */
    public static boolean isHubOrSubmenu(Screen screen) {
        // The mod's own screens are never restyled.
        if (screen == null || screen instanceof DorneNoScreen) {
            return false;
        }
        return screen instanceof OptionsScreen
                || screen instanceof OptionsSubScreen
                || screen instanceof PackSelectionScreen
                || screen instanceof CreditsAndAttributionScreen
                || isWorldOrServerList(screen)
                || isFormScreen(screen);
    }

    /** Server, world, confirm and disconnect dialogs. */
    public static boolean isFormScreen(Screen screen) {
        return screen instanceof DirectJoinServerScreen
                || screen instanceof ManageServerScreen
                || screen instanceof EditWorldScreen
                || screen instanceof CreateWorldScreen
                || screen instanceof ConfirmScreen
                || screen instanceof DisconnectedScreen;
    }

    /** Screens whose widgets are restyled although they are not hub screens. */
    public static boolean isWidgetOnlyScreen(Screen screen) {
        return screen instanceof ConnectScreen || screen instanceof DeathScreen;
    }

    /** The world selection and multiplayer server list screens. */
    public static boolean isWorldOrServerList(Screen screen) {
        return screen instanceof SelectWorldScreen || screen instanceof JoinMultiplayerScreen;
    }

    /** True for the world and server selection lists. */
    public static boolean isContainedList(Object list) {
        return list instanceof WorldSelectionList || list instanceof ServerSelectionList;
    }

    /** Widget restyles apply on the pause menu, hub screens and widget-only screens. */
    public static boolean shouldRestyleWidgets() {
        // The classic pause screen setting turns off all widget restyles.
        if (!enabled()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return false;
        Screen screen = mc.gui.screen();
        // isHubOrSubmenu handles null; only the widget-only check needs the null test.
        return screen instanceof PauseScreen || isHubOrSubmenu(screen)
                || (screen != null && isWidgetOnlyScreen(screen));
    }
}
