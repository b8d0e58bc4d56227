/*
 * Drives the multiplayer and singleplayer lists through input commands and checks both what is
 * drawn and what is stored. Before each test, three servers named Alpha, Beta and Gamma are
 * written to servers.dat, and the multiplayer screen is opened from the title screen. After each
 * test, the server file, the world folders and the kept world order are removed so that no test
 * sees another's data. rows reads names off a freshly drawn frame, while saved reads servers.dat
 * again, so a test can tell a change that is only shown from one that is stored.
 */
package dorneno.ddrx.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.Screens;

/**
 * The server list's search box, right-click menu and drag reorder, saved to servers.dat; the world list's
 * right-click menu, whose order is kept in the settings.
 */
@ExtendWith(Screens.WithoutAnimations.class)
class VanillaListsTest {
    /**
     * Drawn text is filtered by these names, so buttons and titles drop out and only list entries
     * count.
     */
    private static final List<String> NAMES = List.of("Alpha", "Beta", "Gamma");

    @BeforeEach
    void threeSavedServersAndTheMultiplayerScreen() {
        final ServerList servers = new ServerList(Minecraft.getInstance());
        for (final String name : NAMES) {
            // Each address is the lowercase name plus '.example', for example gamma.example, which
            // the search test matches by address.
            servers.add(new ServerData(name, name.toLowerCase() + ".example", ServerData.Type.OTHER), false);
        }
        // Written before the screen opens, so the multiplayer list loads the three servers from
        // disk.
        servers.save();
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        Screens.press("Multiplayer");
        assertInstanceOf(JoinMultiplayerScreen.class, Screens.current());
    }

    @AfterEach
    void noSavedServersOrWorlds() throws IOException {
        final Path game = Minecraft.getInstance().gameDirectory.toPath();
        Files.deleteIfExists(game.resolve("servers.dat"));
        for (final String name : NAMES) {
            Files.deleteIfExists(game.resolve("saves").resolve(name));
        }
        // The world order is kept in the settings, not with the worlds on disk, so it is emptied
        // and saved as well.
        ConfigManager.get().worldOrder = new ArrayList<>();
        ConfigManager.save();
    }

    /** Server or world rows as drawn, top to bottom. */
    private static List<String> rows() {
        return Screens.frame().stream().map(DrawnText::text).filter(NAMES::contains).toList();
    }

    private static List<String> saved() {
        // A new ServerList loads servers.dat again, so the names show what was saved, not what the
        // open screen holds in memory.
        final ServerList servers = new ServerList(Minecraft.getInstance());
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < servers.size(); i++) {
            names.add(servers.get(i).name);
        }
        return names;
    }

    @Test
    void theSearchBoxFiltersServersByNameOrAddress() {
        assertEquals(NAMES, rows());
        Screens.press("Search servers…");
        // 'MMA.EX' appears in no name and matches only gamma.example, by its 'mma.ex'. This shows
        // that the search covers addresses and ignores case.
        StandInGame.run("type MMA.EX");
        assertEquals(List.of("Gamma"), rows());
        // One backspace per typed character empties the box, and the full list returns.
        for (int i = 0; i < "MMA.EX".length(); i++) {
            StandInGame.run("keypress " + GLFW.GLFW_KEY_BACKSPACE);
        }
        assertEquals(NAMES, rows());
    }

    @Test
    void theRightClickMenuMovesAServerToTheTopAndCopiesItsAddress() {
        final DrawnText gamma = Screens.text("Gamma");
        // The click lands 5 px right of and 4 px below the name's top-left corner, inside the row.
        // The trailing 1 is GLFW's right mouse button, which opens the menu.
        StandInGame.run("click " + (gamma.x() + 5) + " " + (gamma.y() + 4) + " 1");
        Screens.click("Move to top");
        assertEquals(List.of("Gamma", "Alpha", "Beta"), rows());
        // The new order is also written to servers.dat, not only shown.
        assertEquals(List.of("Gamma", "Alpha", "Beta"), saved());

        final DrawnText beta = Screens.text("Beta");
        StandInGame.run("click " + (beta.x() + 5) + " " + (beta.y() + 4) + " 1");
        Screens.click("Copy address");
        // The copied address is Beta's, so the menu acts on the row that was right-clicked.
        assertEquals("beta.example", Minecraft.getInstance().keyboardHandler.getClipboard());
    }

    @Test
    void draggingARowReordersTheSavedList() {
        final DrawnText alpha = Screens.text("Alpha");
        final DrawnText gamma = Screens.text("Gamma");
        // Alpha is dragged to 10 px below the top of Gamma's name. The drop turns Alpha, Beta,
        // Gamma into Beta, Gamma, Alpha, both on screen and in servers.dat.
        StandInGame.run("drag " + (alpha.x() + 5) + " " + (alpha.y() + 4) + " " + (gamma.x() + 5) + " " + (gamma.y() + 10));
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rows());
        assertEquals(List.of("Beta", "Gamma", "Alpha"), saved());
    }

    /** Saves the three worlds and opens Singleplayer from the title screen. */
    private static void openWorldList() throws IOException {
        for (final String name : NAMES) {
            // An empty folder under saves is enough for the world list to show that name.
            Files.createDirectories(Minecraft.getInstance().gameDirectory.toPath().resolve("saves").resolve(name));
        }
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        Screens.press("Singleplayer");
    }

    @Test
    void theWorldListMenuMovesAWorldAndTheOrderIsKept() throws IOException {
        openWorldList();
        assertInstanceOf(SelectWorldScreen.class, Screens.current());
        assertEquals(NAMES, rows());

        final DrawnText alpha = Screens.text("Alpha");
        StandInGame.run("click " + (alpha.x() + 5) + " " + (alpha.y() + 4) + " 1");
        Screens.click("Move to bottom");
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rows());
        // worldOrder may also hold the names of other worlds, so it is narrowed to these three
        // before the order is compared.
        assertEquals(List.of("Beta", "Gamma", "Alpha"), ConfigManager.get().worldOrder.stream().filter(NAMES::contains).toList());

        // A fresh list from disk is shown in the kept order.
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        Screens.press("Singleplayer");
        Screens.frame();
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rows());
    }

    @Test
    void theUpArrowOnAHoveredWorldIconMovesTheWorldUp() throws IOException {
        openWorldList();
        // The icon sits 35 px left of the name; a hovered frame draws the arrows on its left half.
        final DrawnText beta = Screens.text("Beta");
        // beta.x() - 31 is 4 px into the 35 px gap, on the icon's left half. The hover and a frame
        // come before the click so that the arrows are drawn and can be hit. Moving Beta up swaps
        // it with Alpha.
        StandInGame.run("hover " + (beta.x() - 31) + " " + (beta.y() + 3), "frame", "click " + (beta.x() - 31) + " " + (beta.y() + 3));
        assertEquals(List.of("Beta", "Alpha", "Gamma"), rows());
        assertEquals(List.of("Beta", "Alpha", "Gamma"), ConfigManager.get().worldOrder.stream().filter(NAMES::contains).toList());
    }
}
