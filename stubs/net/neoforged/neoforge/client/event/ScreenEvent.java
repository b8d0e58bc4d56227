// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Screen events posted before the screen handles a frame/input; cancelling Pre skips the screen's own handling. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    /**
     * This stub stores the screen as given, so a null screen is accepted here and getScreen then
     * returns null, unlike NeoForge's ScreenEvent, whose constructor passes the screen through
     * Objects.requireNonNull and throws on null.
     */
    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphicsExtractor getGuiGraphics() {
            return guiGraphics;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        public float getPartialTick() {
            return partialTick;
        }

        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen screen, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final MouseButtonEvent mouseButtonEvent;
        private final boolean doubleClick;

        protected MouseButtonPressed(Screen screen, MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
            super(screen);
            this.mouseButtonEvent = mouseButtonEvent;
            this.doubleClick = doubleClick;
        }

        public MouseButtonEvent getMouseButtonEvent() {
            return mouseButtonEvent;
        }

        public boolean isDoubleClick() {
            return doubleClick;
        }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
                super(screen, mouseButtonEvent, doubleClick);
            }
        }
    }

    public abstract static class MouseButtonReleased extends ScreenEvent {
        private final MouseButtonEvent mouseButtonEvent;

        protected MouseButtonReleased(Screen screen, MouseButtonEvent mouseButtonEvent) {
            super(screen);
            this.mouseButtonEvent = mouseButtonEvent;
        }

        public MouseButtonEvent getMouseButtonEvent() {
            return mouseButtonEvent;
        }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent mouseButtonEvent) {
                super(screen, mouseButtonEvent);
            }
        }
    }

    public abstract static class MouseDragged extends ScreenEvent {
        private final MouseButtonEvent mouseButtonEvent;
        private final double dragX;
        private final double dragY;

        protected MouseDragged(Screen screen, MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
            super(screen);
            this.mouseButtonEvent = mouseButtonEvent;
            this.dragX = dragX;
            this.dragY = dragY;
        }

        public MouseButtonEvent getMouseButtonEvent() {
            return mouseButtonEvent;
        }

        public double getDragX() {
            return dragX;
        }

        public double getDragY() {
            return dragY;
        }

        public static class Pre extends MouseDragged implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
                super(screen, mouseButtonEvent, dragX, dragY);
            }
        }
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;
        private final double scrollDeltaX;
        private final double scrollDeltaY;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }

        public double getScrollDeltaX() {
            return scrollDeltaX;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }

        public static class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
                super(screen, mouseX, mouseY, scrollDeltaX, scrollDeltaY);
            }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final KeyEvent keyEvent;

        protected KeyPressed(Screen screen, KeyEvent keyEvent) {
            super(screen);
            this.keyEvent = keyEvent;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, KeyEvent keyEvent) {
                super(screen, keyEvent);
            }
        }
    }

    public abstract static class KeyReleased extends ScreenEvent {
        private final KeyEvent keyEvent;

        protected KeyReleased(Screen screen, KeyEvent keyEvent) {
            super(screen);
            this.keyEvent = keyEvent;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

        public static class Pre extends KeyReleased implements ICancellableEvent {
            public Pre(Screen screen, KeyEvent keyEvent) {
                super(screen, keyEvent);
            }
        }
    }

    public abstract static class CharacterTyped extends ScreenEvent {
        private final CharacterEvent characterEvent;

        protected CharacterTyped(Screen screen, CharacterEvent characterEvent) {
            super(screen);
            this.characterEvent = characterEvent;
        }

        public CharacterEvent getCharacterEvent() {
            return characterEvent;
        }

        public static class Pre extends CharacterTyped implements ICancellableEvent {
            public Pre(Screen screen, CharacterEvent characterEvent) {
                super(screen, characterEvent);
            }
        }
    }
}
