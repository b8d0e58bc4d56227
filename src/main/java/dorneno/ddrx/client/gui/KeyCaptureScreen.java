package dorneno.ddrx.client.gui;

import java.util.function.BiConsumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

/** The floating "press a key" prompt: a centred popup card that reports the next key press or
 *  mouse button to its callback. Escape or the Cancel button closes it without a result. */
public final class KeyCaptureScreen extends DorneNoScreen {
    private static final int POP_W = 220;
    private static final int PAD = 14;
    private final Screen parent;
    private final BiConsumer<Integer, Boolean> callback;
    private int popX;
    private int popY;
    private int popH;

    public KeyCaptureScreen(final Screen parent, final BiConsumer<Integer, Boolean> callback) {
        // The false flag is passed to the base screen constructor.
        super(Component.translatable("dorneno.keybind.capture.title"), false);
        this.parent = parent;
        this.callback = callback;
    }

    /** Positions the card and its Cancel button against the current screen size. */
    @Override
    protected void init() {
        super.init();
        // The fixed height holds the title, the hint and the Cancel button.
        this.popH = 76;
        this.popX = this.width / 2 - POP_W / 2;
        this.popY = this.height / 2 - this.popH / 2;
        this.addRenderableWidget(new PillButton(this.popX + PAD, this.popY + this.popH - PAD - 20,
            POP_W - PAD * 2, 20, Component.translatable("dorneno.keybind.capture.cancel"), this::onClose));
    }

    /** Draws the frosted card behind the popup's contents. */
    @Override
    public void extractBackground(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(gfx, mouseX, mouseY, partialTick);
        // When the menu is hidden the card is skipped, so nothing floats over the revealed screen.
        if (!this.isMenuVisible()) {
            return;
        }
        GlassPanel.frostPanel(gfx, this.popX, this.popY, this.popX + POP_W, this.popY + this.popH, 10, 0xD0141821);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (!this.isMenuVisible()) {
            return;
        }
        final Component title = DorneNoFonts.uiHeader(this.getTitle());
        gfx.centeredText(this.font, title, this.width / 2, this.popY + 8, 0xFFE7EBF0);
        final Component hint = DorneNoFonts.ui(Component.translatable("dorneno.keybind.capture.hint"));
        gfx.centeredText(this.font, hint, this.width / 2, this.popY + 36, 0xFFE0C040);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        final int key = event.key();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        // The callback runs before the screen closes, with false marking a keyboard key.
        this.callback.accept(key, false);
        // Closing after the callback means one capture yields exactly one result.
        this.onClose();
        return true;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean consumed) {
        // Clicks on the popup's own widgets (Cancel) are handled by them instead of being captured.
        if (event.button() >= 0 && this.getChildAt(event.x(), event.y()).isEmpty()) {
            // Mouse buttons are reported as -100 - button to keep them apart from key codes.
            this.callback.accept(-100 - event.button(), true);
            this.onClose();
            return true;
        }
        return super.mouseClicked(event, consumed);
    }

    @Override
    public void onClose() {
        this.closeToRevealed(this.parent);
    }
}
