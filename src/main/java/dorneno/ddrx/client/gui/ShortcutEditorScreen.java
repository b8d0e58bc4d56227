/*
 * Edits one shortcut in a centred popup: the key button arms capture, after which keyPressed or
 * mouseClicked records the next key or mouse button, while the action stepper and the mode button
 * set the other fields. Each capture rebuilds the widgets so the key button shows the new label.
 * confirm builds a ShortcutEntry, hands it to the callback and closes; closing any other way
 * discards the edits.
 */
package dorneno.ddrx.client.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.module.impl.shortcuts.ShortcutAction;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutEntry;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Editor popup for a single shortcut entry: capture a key press or mouse
 * button, pick an action from the fixed {@link ShortcutAction} list, and
 * choose toggle vs hold mode. Confirmed results are passed back through the
 * supplied callback.
 */
public final class ShortcutEditorScreen extends DorneNoScreen {

    /**
     * Popup width; init centres the popup on both axes with a fixed height of 170.
     */
    private static final int POP_W = 220;
    private static final int PAD = 14;
    private static final int ROW_H = 24;

    private final Screen parent;
    private final ShortcutEntry existing;
    private final Consumer<ShortcutEntry> callback;

    /**
     * -1 means unbound; mouse buttons are stored as -100 minus the button number, with
     * capturedMouse set.
     */
    private int capturedKey = -1;
    private boolean capturedMouse = false;
    /**
     * Either TOGGLE or HOLD; the mode button flips between the two.
     */
    private String mode = "TOGGLE";
    private int actionIndex = 0;
    private boolean waitingForKey = false;

    private int popX, popY, popH;

    public ShortcutEditorScreen(Screen parent, ShortcutEntry existing, Consumer<ShortcutEntry> callback) {
        super(Component.translatable("dorneno.shortcuts.editor.title"), false);
        this.parent = parent;
        this.existing = existing;
        this.callback = callback;
        // Editing an existing entry prefills the key, the mode and the action, whose index is the
        // ordinal of the action looked up by its stored name.
        if (existing != null) {
            this.capturedKey = existing.keyCode;
            this.capturedMouse = existing.isMouse;
            this.mode = existing.mode;
            this.actionIndex = ShortcutAction.fromName(existing.action).ordinal();
        }
    }

    @Override
    protected void init() {
        super.init();
        ShortcutAction[] actions = ShortcutAction.values();
        popH = 170;
        popX = width / 2 - POP_W / 2;
        popY = height / 2 - popH / 2;

        int cx = popX + PAD;
        int cw = POP_W - PAD * 2;
        // The first row starts below the title (popY + 8) and the capture prompt (popY + 20), at
        // popY + 42. Rows then step by 30, so the four controls sit at +42, +72, +102 and +132 and
        // end at +152, inside the 170 px popup.
        int fy = popY + PAD + 14 + PAD;

        // Key capture button
        addRenderableWidget(new PillButton(cx, fy, cw, 20,
                Component.literal(keyLabel()), this::startCapture));
        fy += ROW_H + 6;

        // Action cycle button
        final int[] actionIndexHolder = {actionIndex};
        // Next and previous wrap around: with 5 actions, previous from 0 gives (0 - 1 + 5) % 5 =
        // 4.
        addRenderableWidget(new ValueStepper(cx, fy, cw, 20,
                () -> actions[actionIndexHolder[0]].displayName(),
                () -> { actionIndexHolder[0] = (actionIndexHolder[0] + 1) % actions.length; actionIndex = actionIndexHolder[0]; },
                () -> { actionIndexHolder[0] = (actionIndexHolder[0] - 1 + actions.length) % actions.length; actionIndex = actionIndexHolder[0]; }));
        fy += ROW_H + 6;

        // Mode
        addRenderableWidget(new PillButton(cx, fy, cw, 20,
                (Supplier<String>) () -> "HOLD".equals(mode) ? "Mode: Hold" : "Mode: Toggle",
                () -> mode = "HOLD".equals(mode) ? "TOGGLE" : "HOLD"));
        fy += ROW_H + 6;

        // Confirm
        addRenderableWidget(new PillButton(cx, fy, cw, 20,
                Component.translatable("dorneno.shortcuts.editor.confirm"), this::confirm).accent(true));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(gfx, mouseX, mouseY, partialTick);
        // No part of the popup is drawn while the menu is hidden.
        if (!isMenuVisible()) return;
        GlassPanel.frostPanel(gfx, popX, popY, popX + POP_W, popY + popH, 10, 0xD0141821);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;
        Component title = DorneNoFonts.uiHeader(getTitle());
        gfx.centeredText(font, title, width / 2, popY + PAD - 6, 0xFFE7EBF0);

        if (waitingForKey) {
            Component label = DorneNoFonts.ui(Component.translatable("dorneno.shortcuts.editor.press_key"));
            gfx.centeredText(font, label, width / 2, popY + PAD + 6, 0xFFE0C040);
        }
    }

    private void startCapture() {
        waitingForKey = true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (waitingForKey) {
            int key = event.key();
            // Cancelling capture leaves the previous binding untouched.
            if (key == 256) { // Escape = cancel capture
                waitingForKey = false;
                return true;
            }
            capturedKey = key;
            capturedMouse = false;
            waitingForKey = false;
            rebuildButtons();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While capture is armed, any mouse click binds that button instead of reaching the
        // widgets. Example: button 0 is stored as -100 and button 1 as -101.
        if (waitingForKey && event.button() >= 0) {
            capturedKey = -100 - event.button();
            capturedMouse = true;
            waitingForKey = false;
            rebuildButtons();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private String keyLabel() {
        if (capturedKey == -1 && !capturedMouse) {
            return "[ Press to bind ]";
        }
        // A throwaway entry reuses ShortcutEntry.keyName, so keys and mouse buttons are formatted
        // the same way.
        ShortcutEntry tmp = new ShortcutEntry("", "", capturedKey, capturedMouse, mode, "");
        return "[ " + tmp.keyName() + " ]";
    }

    /**
     * Clears and reruns init so the key button picks up the new label; the action and mode survive
     * because init reads them from fields.
     */
    private void rebuildButtons() {
        clearWidgets();
        init();
    }

    private void confirm() {
        // Confirm does nothing until a key or mouse button is bound.
        if (capturedKey == -1 && !capturedMouse) return;
        ShortcutAction action = ShortcutAction.values()[actionIndex];
        // New entries get an id from the current time in milliseconds, while edited entries keep
        // theirs. The action is stored by its enum name, with its display text as the second
        // constructor argument.
        String id = existing != null ? existing.id : String.valueOf(System.currentTimeMillis());
        ShortcutEntry entry = new ShortcutEntry(id, action.displayName().getString(), capturedKey, capturedMouse, mode, action.name());
        callback.accept(entry);
        onClose();
    }

    @Override
    public void onClose() {
        // Returns to the parent without calling the callback, so only confirm hands back a result.
        closeToRevealed(parent);
    }
}
