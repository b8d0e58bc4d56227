// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A full-window GUI page. Gui.setScreen calls init(width, height); input goes to the children
 * (clicks and scrolls to the first one that takes them, keys and characters to the focused one).
 */
public abstract class Screen {
    private static final int KEY_ESCAPE = 256;
    private static final Identifier MENU_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/menu_background.png");
    private static final Identifier INWORLD_MENU_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/inworld_menu_background.png");

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Entry used when the screen is opened or the window is resized: sets the size and rebuilds. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft != null ? minecraft.font : null;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    /** Overridden by screens to add their widgets. */
    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    /** After a size change: vanilla screens rebuild unless they only move their widgets. */
    protected void repositionElements() {
        rebuildWidgets();
    }

    public void removed() {
    }

    public void tick() {
    }

    /** Text offered by a clicked chat component (shift-click insertion); only chat takes it. */
    public void insertText(String text, boolean overwrite) {
    }

    /**
     * Runs a clicked chat link: a web link asks first, as vanilla does with the link prompt on. There is no
     * browser in the stand-in: either answer goes back to the screen, and nothing else happens. A command is
     * sent as if the player typed it.
     */
    protected static void defaultHandleGameClickEvent(ClickEvent event, Minecraft minecraft, Screen screen) {
        if (event instanceof ClickEvent.OpenUrl(URI uri)) {
            minecraft.gui.setScreen(new ConfirmScreen(open -> minecraft.gui.setScreen(screen),
                    Component.translatable("chat.link.confirm"), Component.literal(uri.toString()),
                    Component.translatable("chat.link.open"), Component.translatable("gui.cancel")));
        } else if (event instanceof ClickEvent.RunCommand(String command)) {
            minecraft.getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
        }
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(widget);
        if (focused == widget) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    /** The first child under the point. */
    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /** One frame: background, then the screen itself. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        extractBackground(gfx, mouseX, mouseY, partialTick);
        // No deferred tooltip or subtitles follow, unlike vanilla, which draws them after the
        // screen.
        extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** Panorama on the title screens (no world), then the blur and the darkened menu texture. */
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean inWorld = minecraft != null && minecraft.level != null;
        if (!inWorld) {
            extractPanorama(gfx, partialTick);
        }
        extractBlurredBackground(gfx);
        extractMenuBackgroundTexture(gfx, inWorld ? INWORLD_MENU_BACKGROUND : MENU_BACKGROUND, 0, 0, 0.0F, 0.0F, width, height);
    }

    protected void extractBlurredBackground(GuiGraphicsExtractor gfx) {
        gfx.blurBeforeThisStratum();
    }

    protected static void extractMenuBackgroundTexture(GuiGraphicsExtractor gfx, Identifier texture, int x, int y, float u, float v,
                                                       int width, int height) {
        gfx.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, width, height, 32, 32);
    }

    /**
     * Draws nothing here; vanilla draws the rotating panorama.
     */
    protected void extractPanorama(GuiGraphicsExtractor gfx, float partialTick) {
    }

    /** Draws every renderable in the order it was added. */
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(gfx, mouseX, mouseY, partialTick);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            if (focused != null) {
                return focused.mouseReleased(event);
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Optional<GuiEventListener> child = getChildAt(mouseX, mouseY);
        return child.isPresent() && child.get().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow keys never move focus here, unlike vanilla's focus navigation.
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
