/*
 * Shows a one-line voice status on the HUD from the last state reported by VoiceLauncherIPC, and
 * forwards walkie-talkie key presses to it. tick triggers asynchronous refreshes of that state and
 * sends only changes in the walkie key. hudText and availability read whatever state the last
 * refresh left. The settings rows send mute and proximity-host requests to the launcher and keep
 * the host flag and range in the config.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import dorneno.ddrx.client.cloudclient.VoiceLauncherIPC;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;

public final class VoiceModule extends OverlayModule {

    /**
     * Ticks left before the next refresh. It is reset to 19 after each refresh, so an enabled
     * module refreshes every 20th tick.
     */
    private int pollCooldown;
    /**
     * The walkie state last sent to the launcher, so tick sends only on a change.
     */
    private boolean walkieWasDown;

    public VoiceModule() {
        super("voice");
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.voice.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.voice.description");
    }

    @Override
    public ModuleAvailability availability() {
        var state = VoiceLauncherIPC.lastState();
        // Unavailable only when the launcher was unreachable and the last state shows neither a
        // call nor proximity.
        if (!state.launcherReachable() && !state.inCall() && !state.proximityEnabled()) {
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.voice.unavailable"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("label", Component.translatable("dorneno.color.label"), -5263441),
                new ColorSlot("value", Component.translatable("dorneno.color.value"), -8462207));
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Releases walkie-talkie when gameplay pauses, so a screen opening mid-press cannot leave
        // it transmitting. Polling still runs while a screen is open, and while the module is off
        // (at most once a second), so its availability is known before it is switched on.
        if (!config().enabled || mc.player == null || mc.gui.screen() != null) {
            if (walkieWasDown) {
                VoiceLauncherIPC.walkieAsync(false, config().extraString("walkieTarget", "all"));
                walkieWasDown = false;
            }
            // When disabled, return before the cooldown and key handling. With a screen open or no
            // player, fall through so polling continues and the key reads as up.
            if (!config().enabled) {
                VoiceLauncherIPC.refreshAsync();
                return;
            }
        }
        if (pollCooldown > 0) {
            pollCooldown--;
        } else {
            pollCooldown = 19;
            VoiceLauncherIPC.refreshAsync();
        }
        // A screen or a missing player forces the key up, matching the release above; the mapping
        // itself is null-checked.
        boolean walkieDown = mc.player != null && mc.gui.screen() == null
                && DorneNoKeybinds.walkieTalkie != null && DorneNoKeybinds.walkieTalkie.isDown();
        if (walkieDown != walkieWasDown) {
            walkieWasDown = walkieDown;
            String target = config().extraString("walkieTarget", "all");
            VoiceLauncherIPC.walkieAsync(walkieDown, target);
        }
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // Four pixels wider than the text and one font line tall.
        return new ModuleSize(font.width(hudText(cfg)) + 4, font.lineHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        Style style = DorneNoFonts.moduleTextStyle();
        MutableComponent text = Component.literal(hudText(cfg))
                .setStyle(style.withColor(cfg.textColor("value", -8462207)));
        OverlayText.draw(gfx, font, text, x, y, -1, cfg);
    }

    private static String hudText(ModuleConfig cfg) {
        // Checks run from most to least specific. A held walkie wins, then a call with
        // participants (three people give Call · 3 even if proximity is on), then proximity, an
        // empty call, and the proximity host setting.
        var state = VoiceLauncherIPC.lastState();
        if (state.walkieHeld()) return "Walkie";
        if (state.inCall() && !state.participants().isEmpty()) {
            return "Call · " + state.participants().size();
        }
        if (state.proximityEnabled()) return "Proximity";
        if (state.inCall()) return "Call";
        if (cfg.extraBoolean("proximityHost", false)) return "Voice ready";
        return "Voice";
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int muteY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.voice.mute_party"), muteY);
        // Both mute switches start from the last reported state when the rows are built, and they
        // send changes to the launcher instead of storing them in the config.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), muteY,
                host.toggleWidth(), host.widgetHeight(), VoiceLauncherIPC.lastState().discordMuted(),
                v -> VoiceLauncherIPC.muteAsync(v, "party")));

        int proxMuteY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.voice.mute_proximity"), proxMuteY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), proxMuteY,
                host.toggleWidth(), host.widgetHeight(), VoiceLauncherIPC.lastState().proximityMuted(),
                v -> VoiceLauncherIPC.muteAsync(v, "proximity")));

        int hostY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.voice.proximity_host"), hostY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), hostY,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("proximityHost", false), v -> {
            cfg.setExtra("proximityHost", v.booleanValue());
            if (v) VoiceLauncherIPC.hostProximityAsync();
        }));

        // Range slider from 8 to 64 in steps of 1, with a default of 48; the cast drops any
        // fraction before the value is saved as an int.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                8.0, 64.0, 1.0, cfg.extraInt("proximityRange", 48),
                value -> Component.translatable("dorneno.module.voice.range", value.intValue()),
                value -> cfg.setExtra("proximityRange", (int) value)));
    }
}
