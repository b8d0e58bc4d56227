/*
 * Counts left and right mouse presses over the last second by polling button state each time the
 * module renders. A press is detected as an up-to-down change since the previous poll and stored
 * as a millisecond timestamp. The shown value is the number of timestamps left after pruning.
 * Polling and pruning run inside extractRenderState, so counts change only while the module is
 * being rendered.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

/**
 * Contador de clics por segundo (izquierdo y derecho por separado). Captura los
 * clics consultando el estado de los botones del ratón de GLFW cada frame (flanco
 * de subida). Formato: {@code L: 8  R: 6}.
 */
public final class CPSModule extends OverlayModule {

    /**
     * Sliding window length; a timestamp exactly 1000 ms old still counts.
     */
    private static final long WINDOW_MS = 1_000L;

    /**
     * Timestamps are appended in arrival order, so pruning only needs to check the head of each
     * deque.
     */
    private final Deque<Long> leftClicks = new ArrayDeque<>();
    private final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * Button state from the previous poll, used to detect the up-to-down edge.
     */
    private boolean prevLeft = false;
    private boolean prevRight = false;

    public CPSModule() { super("cps"); }

    @Override public Component displayName() { return Component.translatable("dorneno.module.cps.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.cps.description"); }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("label", Component.translatable("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", Component.translatable("dorneno.color.value"), 0xFF7EB8FF));
    }

    @Override
    public ModuleSize measure(final Font f, final ModuleConfig c) {
        // Width comes from a fixed two-digit sample, so the box does not resize as the counts
        // change.
        final String sample = "L: 00  R: 00";
        return new ModuleSize(f.width(sample), f.lineHeight);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final Font f, final int x, final int y, final ModuleConfig c) {
        // Polling first records this frame's press at the current time, then pruning drops the
        // stale entries.
        pollMouseState();
        // Purgar por ventana de tiempo aunque no haya clics, para que el conteo
        // caiga a 0 cuando dejas de hacer clic.
        prune(leftClicks, System.currentTimeMillis());
        prune(rightClicks, System.currentTimeMillis());

        // Tonos (etiqueta + valor) configurables por el usuario.
        final Style base = DorneNoFonts.moduleTextStyle();
        final int dim = c.textColor("label", 0xFFAFAFAF);
        final int bright = c.textColor("value", 0xFF7EB8FF);
        MutableComponent text = Component.literal("L: ").setStyle(base.withColor(dim))
                .append(Component.literal(String.valueOf(leftClicks.size())).setStyle(base.withColor(bright)))
                .append(Component.literal("  R: ").setStyle(base.withColor(dim)))
                .append(Component.literal(String.valueOf(rightClicks.size())).setStyle(base.withColor(bright)));
        OverlayText.draw(g, f, text, x, y, 0xFFFFFFFF, c);
    }

    private void pollMouseState() {
        final Minecraft mc = Minecraft.getInstance();
        // Se pausa mientras haya cualquier pantalla abierta.
        if (mc.gui.screen() != null) {
            // Clearing the previous state means a button still held when the screen closes counts
            // as one new press on the next poll.
            prevLeft = false;
            prevRight = false;
            return;
        }
        final long win = mc.getWindow().handle();
        final boolean leftDown = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        final boolean rightDown = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        final long now = System.currentTimeMillis();
        // Only the up-to-down transition adds a timestamp, so holding a button down counts once.
        if (leftDown && !prevLeft) leftClicks.addLast(now);
        if (rightDown && !prevRight) rightClicks.addLast(now);
        prevLeft = leftDown;
        prevRight = rightDown;
    }

    /**
     * Example: at now = 5000, a head of 3999 is 1001 ms old and is removed, while 4000 stays.
     */
    private static void prune(final Deque<Long> q, final long now) {
        while (!q.isEmpty() && now - q.peekFirst() > WINDOW_MS) q.pollFirst();
    }
}
