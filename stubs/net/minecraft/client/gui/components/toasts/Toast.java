// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
    Object NO_TOKEN = new Object();

    Visibility getWantedVisibility();

    void update(ToastManager manager, long visibilityTime);

    void extractRenderState(GuiGraphicsExtractor gfx, Font font, long visibilityTime);

    default Object getToken() {
        return NO_TOKEN;
    }

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    default int occcupiedSlotCount() {
        return 1;
    }

    default void onFinishedRendering() {
    }

    /** Left edge while sliding in from the right (visiblePortion 0..1). */
    default float xPos(int screenWidth, float visiblePortion) {
        return screenWidth - width() * visiblePortion;
    }

    default float yPos(int firstSlotIndex) {
        return firstSlotIndex * 32;
    }

    enum Visibility {
        SHOW,
        HIDE
    }
}
