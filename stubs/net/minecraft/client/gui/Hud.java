// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** In-game HUD state (chat, the action-bar message, the F1 hidden flag, a tick counter) and the hotbar and food layers. */
public class Hud {
    private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier FOOD_EMPTY = Identifier.withDefaultNamespace("hud/food_empty");
    private static final Identifier FOOD_HALF = Identifier.withDefaultNamespace("hud/food_half");
    private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");

    private final ChatComponent chat = new ChatComponent();
    private boolean hidden;
    private int guiTicks;
    private Component overlayMessage;

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return Identifier.withDefaultNamespace("mob_effect/unknown");
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    /** Advances the tick counter (called by the game loop once per client tick). */
    public void tick() {
        guiTicks++;
    }

    /** The hotbar (vanilla layer "hotbar"): the bar, the selected slot (the stand-in's is always 0) and the items. */
    public void extractItemHotbar(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        int x = gfx.guiWidth() / 2 - 91;
        int y = gfx.guiHeight() - 22;
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, x, y, 182, 22);
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION, x - 1, y - 1, 24, 23);
        Inventory inventory = mc.player.getInventory();
        for (int slot = 0; slot < 9; slot++) {
            gfx.item(inventory.getItem(slot), x + 3 + slot * 20, y + 3);
        }
    }

    /** The food bar (vanilla layer "food_level"): ten shanks right-aligned at right, full, half or empty. */
    public void extractFood(GuiGraphicsExtractor gfx, Player player, int y, int right) {
        int food = player.getFoodData().getFoodLevel();
        for (int i = 0; i < 10; i++) {
            int x = right - i * 8 - 9;
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_EMPTY, x, y, 9, 9);
            if (i * 2 + 1 < food) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_FULL, x, y, 9, 9);
            } else if (i * 2 + 1 == food) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_HALF, x, y, 9, 9);
            }
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
