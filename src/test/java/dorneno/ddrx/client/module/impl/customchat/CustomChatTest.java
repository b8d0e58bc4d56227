/*
 * Tests the custom chat module, which draws chat messages itself instead of the vanilla chat
 * layer: messages added to the HUD chat land in CustomChatHistory, slide in over several frames,
 * and can be scrolled while a ChatScreen is open. Each test enables the module's config first;
 * teardown closes any screen, draws one frame, and only then disables the module. Assertions read
 * text from the last GUI frame, and framesUntilDrawn keeps drawing frames until all expected lines
 * appear or two seconds pass.
 */
package dorneno.ddrx.client.module.impl.customchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomChatTest {
    private ModuleConfig cfg;
    private Minecraft mc;

    @BeforeEach
    void joinWithCustomChat() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        cfg = OverlayModuleRegistry.byId("custom_chat").config();
        cfg.enabled = true;
    }

    @AfterEach
    void restore() {
        mc.gui.setScreen(null);
        // One frame with the chat closed, so the custom chat view closes too.
        StandInGame.run("frame");
        cfg.enabled = false;
    }

    private static boolean drawn(final String text) {
        // Matches a substring anywhere in the last frame's text, whichever chat drew it.
        return Minecraft.getInstance().gameRenderer.lastGui().drawnText().stream().anyMatch(line -> line.contains(text));
    }

    /** Frames until every text is drawn (the chat animates), for at most two seconds. */
    private static void framesUntilDrawn(final String... texts) {
        final long end = System.nanoTime() + 2_000_000_000L;
        // The do-while draws at least one frame even when the text is already on screen; on
        // timeout it returns quietly and the caller's assertion reports the failure.
        do {
            StandInGame.run("frame");
        } while (!Arrays.stream(texts).allMatch(CustomChatTest::drawn) && System.nanoTime() < end);
    }

    /** The stand-in's vanilla chat draws its lines 4 px from the left edge. */
    private static boolean vanillaChatDrew(final String text) {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt().stream()
                .anyMatch(line -> line.text().contains(text) && line.x() == 4);
    }

    @Test
    void newMessagesAppearInCustomChatInsteadOfTheVanillaChat() {
        mc.gui.hud.getChat().addServerSystemMessage(Component.literal("<Alex> the portal is lit"));
        framesUntilDrawn("the portal is lit");
        // The history stores the plain text as added, sender prefix included.
        assertTrue(CustomChatHistory.get().snapshot().stream().anyMatch(e -> e.plainText().equals("<Alex> the portal is lit")));
        // Drawn by Custom Chat, with the vanilla chat layer skipped.
        assertTrue(drawn("the portal is lit"));
        assertFalse(vanillaChatDrew("the portal is lit"));

        cfg.enabled = false;
        // After one frame with the module off, the vanilla chat draws the line at x 4, so the
        // message was kept rather than swallowed.
        StandInGame.run("frame");
        assertTrue(vanillaChatDrew("the portal is lit"));
    }

    @Test
    void theWheelScrollsTheOpenCustomChatBackAndClosingReturnsToTheNewest() {
        for (int i = 0; i < 60; i++) {
            mc.gui.hud.getChat().addClientSystemMessage(Component.literal("line " + i + "."));
        }
        mc.gui.setScreen(new ChatScreen(""));
        // The history box grows open and the newest lines slide in over a few frames.
        framesUntilDrawn("line 59.", "line 40.");
        assertTrue(drawn("line 59.") && drawn("line 40."));
        assertFalse(drawn("line 10."));

        // Four notches of seven rows each.
        StandInGame.run("scroll 100 200 1", "scroll 100 200 1", "scroll 100 200 1", "scroll 100 200 1");
        // Worked: four notches at seven rows each give an offset of 28.
        assertEquals(28, CustomChatHistory.get().scrollOffset());
        // The rows slide into view over a few frames.
        framesUntilDrawn("line 10.");
        assertTrue(drawn("line 10."));

        mc.gui.setScreen(null);
        // Closing the screen resets the offset at once, without drawing a frame.
        assertEquals(0, CustomChatHistory.get().scrollOffset());
    }

    @Test
    void bubblesOnTheHudShowNoEmptyHintOnceTheMessagesHaveFaded() {
        cfg.setExtra("mode", "BUBBLES");
        try {
            mc.gui.hud.getChat().addServerSystemMessage(Component.literal("<Alex> see you"));
            // The 201 ticks pass before the frame, so the bubble has faded by the time it is
            // drawn.
            StandInGame.run("tick 201", "frame");
            assertFalse(drawn("No messages yet"));
        } finally {
            // Mode is set back to NORMAL rather than removed from the extras.
            cfg.setExtra("mode", "NORMAL");
        }
    }

    @Test
    void aMentionAfterLettersThatLowercaseLongerIsDrawn() {
        final String name = mc.player.getGameProfile().name();
        // In Java's default lowercasing, "İ" becomes two characters, so the lowercased text is
        // longer than the original and offsets into it shift; the line with the mention must still
        // be drawn.
        mc.gui.hud.getChat().addServerSystemMessage(Component.literal("<Alex> İİ " + name));
        framesUntilDrawn("İİ " + name);
        assertTrue(drawn("İİ " + name));
    }

    @Test
    void aLinkLineScrolledBelowTheBoxTakesNoClickOnTheInputField() {
        for (int i = 0; i < 3; i++) mc.gui.hud.getChat().addClientSystemMessage(Component.literal("filler " + i + "."));
        mc.gui.hud.getChat().addServerSystemMessage(Component.literal("a link long enough to wrap onto a second line, which the scroll puts under the box")
                .withStyle(s -> s.withClickEvent(new ClickEvent.OpenUrl(URI.create("https://example.com/")))));
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal("newest."));
        mc.gui.setScreen(new ChatScreen(""));
        // Three rows back with shift held: the link's second line sits under the box, on the input field.
        mc.options.keyShift.setDown(true);
        try {
            // The 500 ms wait lets the rows slide into place before the check.
            StandInGame.run("scroll 100 200 1", "scroll 100 200 1", "scroll 100 200 1", "wait 500");
        } finally {
            mc.options.keyShift.setDown(false);
        }
        // y above 334 puts the link's second line under the box, over the input field.
        assertTrue(mc.gameRenderer.lastGui().drawnTextAt().stream().anyMatch(t -> t.text().endsWith("under the box") && t.y() > 334));
        StandInGame.run("click 20 340");
        // The screen is still the ChatScreen, so the click went to the input field and not to the
        // link.
        assertInstanceOf(ChatScreen.class, mc.gui.screen());
    }
}
