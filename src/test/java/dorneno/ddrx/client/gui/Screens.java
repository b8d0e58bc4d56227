package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;

/** Looks at the stand-in's frames and clicks on what they drew, as a player would aim at it. */
public final class Screens {
    /**
     * The player's setting, saved by withoutAnimations and put back by restoreAnimations.
     */
    private static boolean animations;

    private Screens() {}

    /** Screens open and close at once: the mod's "Interface animations" switch off (see {@link #restoreAnimations}). */
    public static void withoutAnimations() {
        // The game is brought up before its config is read.
        StandInGame.run();
        animations = ConfigManager.get().uiAnimationsEnabled;
        ConfigManager.get().uiAnimationsEnabled = false;
    }

    public static void restoreAnimations() {
        // If withoutAnimations has not run first, this sets the switch to false.
        ConfigManager.get().uiAnimationsEnabled = animations;
    }

    /** {@code @ExtendWith} this: the test class runs {@link #withoutAnimations}, and the animations come back after it. */
    public static final class WithoutAnimations implements BeforeAllCallback, AfterAllCallback {
        @Override
        public void beforeAll(final ExtensionContext context) {
            withoutAnimations();
        }

        @Override
        public void afterAll(final ExtensionContext context) {
            restoreAnimations();
        }
    }

    public static Screen current() {
        return Minecraft.getInstance().gui.screen();
    }

    /** Renders a frame and returns its text draws. */
    public static List<DrawnText> frame() {
        StandInGame.run("frame");
        // Every call renders a new frame, so the results never come from an older one.
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt();
    }

    public static boolean shows(final String text) {
        // Only an exact match counts; a substring of a longer text does not.
        return frame().stream().anyMatch(drawn -> drawn.text().equals(text));
    }

    /** The first draw of exactly this text in a fresh frame. */
    public static DrawnText text(final String text) {
        return find(drawn -> drawn.text().equals(text), text);
    }

    public static DrawnText find(final Predicate<DrawnText> match, final String what) {
        final List<DrawnText> drawn = frame();
        return drawn.stream().filter(match).findFirst()
                .orElseGet(() -> fail("not drawn: " + what + " in " + drawn.stream().map(DrawnText::text).toList()));
    }

    /** Clicks the middle of the drawn text (button labels, tiles, rows). */
    public static void click(final String text) {
        final DrawnText drawn = text(text);
        // Horizontally centred on the text, and 4 px down so the click falls within its line.
        click(drawn.x() + Minecraft.getInstance().font.width(text) / 2, drawn.y() + 4);
    }

    public static void click(final int x, final int y) {
        StandInGame.run("click " + x + " " + y);
    }

    public static boolean hasWidget(final String message) {
        // There is no screen while in a world with nothing open.
        return current() != null && current().children().stream()
                .anyMatch(child -> child instanceof AbstractWidget widget && widget.getMessage().getString().equals(message));
    }

    /** A child widget of the open screen by its message. */
    public static AbstractWidget widget(final String message) {
        for (final GuiEventListener child : current().children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(message)) {
                return widget;
            }
        }
        // fail always throws; the return only satisfies the return type.
        return fail("no widget \"" + message + "\" on " + current());
    }

    /**
     * From the title screen, or in a world from the pause menu: the toolbar's Mods browser, a search for the
     * module, and the gear in the top-right corner of the one tile found (tiles are 78 x 58, the first one at
     * 23, 88).
     */
    public static ModuleDetailScreen moduleSettings(final String search) {
        final Minecraft mc = Minecraft.getInstance();
        // Off a world, the title screen is used; in a world, the screen is closed and Escape (256)
        // opens the pause menu.
        mc.gui.setScreen(mc.level == null ? new TitleScreen() : null);
        if (mc.level != null) {
            StandInGame.run("keypress 256");
        }
        press("Mods");
        click(320, 46);
        StandInGame.run("type " + search);
        // 23 + 78 - 8 = 93 and 88 + 8 = 96 put the click on the gear of the first tile. This
        // relies on the search leaving the module's tile first.
        click(23 + 78 - 8, 88 + 8);
        return assertInstanceOf(ModuleDetailScreen.class, current());
    }

    /** Renders frames until the condition holds (screens that animate out close after a few frames). */
    public static void frameUntil(final BooleanSupplier done, final String what) {
        // Capped at 2000 frames before failing.
        for (int frame = 0; frame < 2000 && !done.getAsBoolean(); frame++) {
            frame();
        }
        if (!done.getAsBoolean()) {
            fail("never happened: " + what);
        }
    }

    /** Scrolls the open screen down until the text is drawn above y 300. */
    public static void scrollTo(final String text) {
        // A scroll of -3 at the middle of the window moves the list down. It is repeated every 100
        // frames, giving up to 20 scrolls before giving up.
        StandInGame.run("scroll 320 200 -3");
        for (int frame = 0; frame < 2000; frame++) {
            if (frame().stream().anyMatch(drawn -> drawn.text().equals(text) && drawn.y() < 300)) {
                return;
            }
            if (frame % 100 == 99) {
                StandInGame.run("scroll 320 200 -3");
            }
        }
        fail("never scrolled to " + text);
    }

    /** The settings file as last saved. */
    public static JsonObject savedConfig() {
        try {
            return JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve("dorneno/dorneno.json")))
                    .getAsJsonObject();
        } catch (final IOException e) {
            // Wrapped as unchecked so that callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Clicks the middle of a child widget. */
    public static void press(final String message) {
        final AbstractWidget widget = widget(message);
        // The middle of the widget's own bounds, independent of where its label is drawn.
        click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }
}
