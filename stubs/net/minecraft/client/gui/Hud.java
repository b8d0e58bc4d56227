// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

/** In-game HUD state (chat, the action-bar message, the F1 hidden flag, a tick counter) and the crosshair, hotbar, health, food, effects, sidebar and tab-list layers. */
public class Hud {
    private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier FOOD_EMPTY = Identifier.withDefaultNamespace("hud/food_empty");
    private static final Identifier FOOD_HALF = Identifier.withDefaultNamespace("hud/food_half");
    private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");
    private static final Identifier HEART_CONTAINER = Identifier.withDefaultNamespace("hud/heart/container");
    private static final Identifier HEART_FULL = Identifier.withDefaultNamespace("hud/heart/full");
    private static final Identifier HEART_HALF = Identifier.withDefaultNamespace("hud/heart/half");
    private static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier EFFECT_BACKGROUND = Identifier.withDefaultNamespace("hud/effect_background");

    private final ChatComponent chat = new ChatComponent();
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private boolean hidden;
    private int guiTicks;
    private Component overlayMessage;

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return effect.unwrapKey()
                .map(key -> Identifier.fromNamespaceAndPath(key.identifier().getNamespace(), "mob_effect/" + key.identifier().getPath()))
                .orElse(Identifier.withDefaultNamespace("missingno"));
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

    /** The hotbar (vanilla layer "hotbar"): the bar, the selected slot and the items. */
    public void extractItemHotbar(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        int x = gfx.guiWidth() / 2 - 91;
        int y = gfx.guiHeight() - 22;
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, x, y, 182, 22);
        Inventory inventory = mc.player.getInventory();
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION, x - 1 + inventory.getSelectedSlot() * 20, y - 1, 24, 23);
        for (int slot = 0; slot < 9; slot++) {
            gfx.item(inventory.getItem(slot), x + 3 + slot * 20, y + 3);
        }
    }

    /** The crosshair (vanilla layer "crosshair"): a 15x15 sprite in the middle, in first person only. */
    public void extractCrosshair(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        if (Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, CROSSHAIR, (gfx.guiWidth() - 15) / 2, (gfx.guiHeight() - 15) / 2, 15, 15);
        }
    }

    /** The effect icons (vanilla layer "effects"): a background and the effect's sprite per effect, top right. */
    public void extractEffects(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        int x = gfx.guiWidth();
        for (MobEffectInstance effect : mc.player.getActiveEffects()) {
            x -= 25;
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, EFFECT_BACKGROUND, x, 1, 24, 24);
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, getMobEffectSprite(effect.getEffect()), x + 3, 4, 18, 18);
        }
    }

    /**
     * The scoreboard sidebar (vanilla layer "scoreboard_sidebar"): the sidebar objective's title, then up to 15 rows of
     * name and red score, highest score first, right of centre.
     */
    public void extractScoreboardSidebar(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Objective objective = mc.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return;
        }
        // Equal scores keep the scoreboard's order here, while the game breaks ties by owner name.
        List<PlayerScoreEntry> rows = objective.getScoreboard().listPlayerScores(objective).stream()
                .filter(entry -> !entry.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed())
                .limit(15)
                .toList();
        int right = gfx.guiWidth() - 3;
        int y = gfx.guiHeight() / 2 - rows.size() * mc.font.lineHeight / 2;
        gfx.centeredText(mc.font, objective.getDisplayName(), right - 50, y - mc.font.lineHeight, 0xFFFFFFFF);
        for (PlayerScoreEntry row : rows) {
            // Always uses the sidebar default, ignoring any number format set on the objective,
            // which the game applies.
            Component score = row.formatValue(StyledFormat.SIDEBAR_DEFAULT);
            gfx.text(mc.font, row.ownerName(), right - 100, y, 0xFFFFFFFF, false);
            gfx.text(mc.font, score, right - mc.font.width(score), y, 0xFFFFFFFF, false);
            y += mc.font.lineHeight;
        }
    }

    /** The health bar (vanilla layer "player_health"): ten heart containers from x rightwards, full or half by health. */
    public void extractHearts(GuiGraphicsExtractor gfx, Player player, int x, int y) {
        // Always ten hearts in this stub, unlike the game, which sizes the bar by max health and
        // adds absorption hearts.
        int health = (int) Math.ceil(player.getHealth());
        for (int i = 0; i < 10; i++) {
            int heartX = x + i * 8;
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_CONTAINER, heartX, y, 9, 9);
            if (i * 2 + 1 < health) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_FULL, heartX, y, 9, 9);
            } else if (i * 2 + 1 == health) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_HALF, heartX, y, 9, 9);
            }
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

    /**
     * The player list (vanilla layer "tab_list"): shown while the player-list key is held, unless alone in a
     * singleplayer world.
     */
    public void extractTabList(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.getConnection() == null) {
            return;
        }
        if (mc.options.keyPlayerList.isDown()
                && (!mc.isLocalServer() || mc.getConnection().getListedOnlinePlayers().size() > 1)) {
            tabList.setVisible(true);
            tabList.extractRenderState(gfx, gfx.guiWidth(), mc.level.getScoreboard(), null);
        } else {
            tabList.setVisible(false);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored and the message never expires in this stub, unlike the game,
        // where it cycles colours and times out.
        overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
