/*
 * Opens a video settings screen in priority order: VulkanMod's screen first, then Sodium's, then
 * the vanilla screen. The mod screens are reached only by reflection, so the code has no
 * compile-time dependency on either mod. A lookup failure falls through to the next choice. The
 * method returns false only when no client instance exists.
 */
package dorneno.ddrx.client.compat.video;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;

/**
 * Opens the active graphics/video settings screen.
 * Vulkan installs: prefer VulkanMod's {@code VOptionScreen}. Sodium installs: Sodium's
 * {@code SodiumOptionsGUI#createScreen}. Otherwise fall back to {@link VideoSettingsScreen}.
 * Covers the Sodium {@code caffeinemc}/{@code jellysquid} package split.
 */
public final class VideoSettingsScreens {
    /**
     * Tried in this order, and the loop stops at the first class whose createScreen returns a
     * Screen.
     */
    private static final String[] SODIUM_GUI = {
            "net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI",
            "me.jellysquid.mods.sodium.client.gui.SodiumOptionsGUI",
    };

    private static final String[] VULKAN_GUI = {
            "net.vulkanmod.config.gui.VOptionScreen",
    };

    private VideoSettingsScreens() {
    }

    /** @return {@code true} if a settings screen was opened (vanilla fallback always succeeds). */
    public static boolean open(Screen parent) {
        // A null instance is the only case that returns false.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return false;
        }

        // Vulkan is checked before Sodium, so if both probes report true, VulkanMod's screen wins.
        if (RenderBackendProbe.hasVulkan() && openVulkan(minecraft, parent)) {
            return true;
        }

        if (RenderBackendProbe.hasSodium() && openSodium(minecraft, parent)) {
            return true;
        }

        // Reached when neither mod screen could be opened, so the result is always true here.
        openVanilla(minecraft, parent);
        return true;
    }

    private static boolean openSodium(Minecraft minecraft, Screen parent) {
        for (String className : SODIUM_GUI) {
            try {
                Class<?> gui = Class.forName(className);
                Method create = gui.getMethod("createScreen", Screen.class);
                Object screen = create.invoke(null, parent);
                // If createScreen returns something that is not a Screen, the loop moves on to the
                // next name without logging.
                if (screen instanceof Screen next) {
                    minecraft.gui.setScreen(next);
                    return true;
                }
            } catch (ClassNotFoundException ignored) {
                // Try next package layout.
            } catch (Throwable throwable) {
                // Any other failure, such as a missing method or an exception from createScreen,
                // is logged and the next package name is tried.
                DiagnosticsLog.note("Sodium video settings GUI failed: " + throwable.getMessage());
            }
        }
        return false;
    }

    private static boolean openVulkan(Minecraft minecraft, Screen parent) {
        for (String className : VULKAN_GUI) {
            try {
                Class<?> gui = Class.forName(className);
                Component title = Component.translatable("options.videoTitle");
                try {
                    // The constructor that takes a title and a parent is tried first; the
                    // parent-only constructor is the second choice.
                    Constructor<?> ctor = gui.getConstructor(Component.class, Screen.class);
                    minecraft.gui.setScreen((Screen) ctor.newInstance(title, parent));
                    return true;
                } catch (NoSuchMethodException ignored) {
                    // If this constructor is also missing, its NoSuchMethodException reaches the
                    // outer Throwable handler, gets logged, and the method returns false.
                    Constructor<?> ctor = gui.getConstructor(Screen.class);
                    minecraft.gui.setScreen((Screen) ctor.newInstance(parent));
                    return true;
                }
            } catch (ClassNotFoundException ignored) {
                // VulkanMod absent — vanilla fallback.
            } catch (Throwable throwable) {
                DiagnosticsLog.note("VulkanMod video settings GUI failed: " + throwable.getMessage());
            }
        }
        return false;
    }

    private static void openVanilla(Minecraft minecraft, Screen parent) {
        minecraft.gui.setScreen(new VideoSettingsScreen(parent, minecraft, minecraft.options));
    }
}
