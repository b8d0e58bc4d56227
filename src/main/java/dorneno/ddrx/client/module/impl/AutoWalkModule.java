/*
 * Adds a settings-only module for walking automatically toward the navigation target. It draws
 * nothing and takes no HUD space. Disabling passes straight through setEnabled. Enabling does so
 * only once the risk has been accepted; until then it opens a confirmation dialog and enables only
 * on acceptance. buildExtraSettings adds a key-bind row, a button that either opens the waypoint
 * picker or toggles walking through AutoWalk, and one toggle row per walking behaviour.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.AutoWalk;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.ui.widget.PillButton;

public final class AutoWalkModule extends OverlayModule {
    /**
     * This config extra key records the accepted risk. Nothing here clears it, so once accepted,
     * later enables skip the dialog.
     */
    private static final String ACCEPTED = "riskAccepted";

    public AutoWalkModule() {
        super("auto_walk");
    }

    @Override public String browserCompanionOf() { return "get_direction"; }

    @Override public boolean isHudElement() { return false; }

    @Override public Component displayName() { return Component.translatable("dorneno.autowalk.name"); }

    @Override public Component description() { return Component.translatable("dorneno.autowalk.description"); }

    @Override
    public void setEnabled(boolean enabled) {
        ModuleConfig cfg = config();
        // Disabling, or enabling after acceptance, goes straight through with no prompt.
        if (!enabled || cfg.extraBoolean(ACCEPTED, false)) {
            super.setEnabled(enabled);
            return;
        }
        // Until the risk is accepted, enabling asks for confirmation first.
        Minecraft mc = Minecraft.getInstance();
        // The open screen is captured before the dialog replaces it, so the callback can return
        // there whether the user accepts or cancels.
        Screen back = mc.gui.screen();
        mc.gui.setScreen(new ConfirmScreen(accepted -> {
            if (accepted) {
                cfg.setExtra(ACCEPTED, true);
                // This calls the superclass method, not this override, so enabling from inside the
                // callback does not run the acceptance check again.
                super.setEnabled(true);
                // The config is saved only after both the flag and the enabled state have changed.
                ConfigManager.save();
            }
            // Cancelling skips the block above, so the module stays disabled and only the previous
            // screen comes back.
            mc.gui.setScreen(back);
        },
                Component.translatable("dorneno.autowalk.risk_title"),
                Component.translatable("dorneno.autowalk.risk_body"),
                Component.translatable("dorneno.autowalk.risk_accept"),
                Component.translatable("gui.cancel")));
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        // No HUD output.
    }

    @Override
    public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        h.note(Component.translatable("dorneno.autowalk.risk_short").withStyle(ChatFormatting.GOLD));

        int keyY = h.nextRowY();
        h.label(Component.translatable("dorneno.keybind.label"), keyY);
        h.addRow(new PillButton(h.rowX(), keyY, h.rowWidth(), h.widgetHeight(),
                ModuleKeyBind.label(c), () -> {
            Minecraft mc = Minecraft.getInstance();
            // The current screen becomes the capture screen's parent. The captured key or mouse
            // button is written into this module's config through ModuleKeyBind.
            mc.gui.setScreen(new KeyCaptureScreen(mc.gui.screen(),
                    (key, mouse) -> ModuleKeyBind.save(c, key, mouse)));
        }));

        // Picks a target when none is set, otherwise toggles walking.
        h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                Component.translatable(NavigationState.target() == null
                        ? "dorneno.autowalk.pick" : "dorneno.autowalk.toggle"), () -> {
            Minecraft mc = Minecraft.getInstance();
            // The target is checked again at click time, so the action follows the current
            // navigation state. The button text was fixed when the rows were built.
            if (NavigationState.target() == null) {
                mc.gui.setScreen(new WaypointEditorScreen(mc.gui.screen(), null, true));
            } else {
                // The screen is closed before walking is toggled.
                mc.gui.setScreen(null);
                AutoWalk.toggle();
            }
        }));

        // Each call adds a row bound to the named config key. The last argument is false for
        // autoStart and true for every other row here.
        ModuleSettings.toggle(h, c, "autoStart",
                Component.translatable("dorneno.autowalk.auto_start"), false);
        ModuleSettings.toggle(h, c, "sprint",
                Component.translatable("dorneno.autowalk.sprint"), true);
        ModuleSettings.toggle(h, c, "jump",
                Component.translatable("dorneno.autowalk.jump"), true);
        ModuleSettings.toggle(h, c, "boat",
                Component.translatable("dorneno.autowalk.boat"), true);
        ModuleSettings.toggle(h, c, "parkour",
                Component.translatable("dorneno.autowalk.parkour"), true);
        ModuleSettings.toggle(h, c, "waterMlg",
                Component.translatable("dorneno.autowalk.water_mlg"), true);
        ModuleSettings.toggle(h, c, "eat",
                Component.translatable("dorneno.autowalk.eat"), true);
        ModuleSettings.toggle(h, c, "shield",
                Component.translatable("dorneno.autowalk.shield"), true);

        h.note(Component.translatable("dorneno.autowalk.hint"));
    }
}
