package dorneno.ddrx.client.module.impl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

/** Shows the local player's latency as listed in the player info. */
public final class PingModule extends OverlayModule {

    public PingModule() { super("ping"); }

    @Override public Component displayName() { return Component.translatable("dorneno.module.ping.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.ping.description"); }

    @Override
    public java.util.List<ColorSlot> colorSlots() {
        return java.util.List.of(
                new ColorSlot("label", Component.translatable("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", Component.translatable("dorneno.color.value"), 0xFF7EB8FF));
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // Width is measured from the numeric ping even when the drawn text is "--", so a missing
        // ping (-1) measures as "Ping: -1ms".
        return new ModuleSize(font.width("Ping: " + currentPing() + "ms"), font.lineHeight);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int x, int y, ModuleConfig cfg) {
        var style = DorneNoFonts.moduleTextStyle();
        int ping = currentPing();
        // A negative ping means no data, and it gets grey instead of a latency colour. Configured
        // colours still override both.
        int defaultColor = ping < 0 ? 0xFF808080 : pingColor(ping);
        MutableComponent text = Component.literal("Ping: ").setStyle(style.withColor(cfg.textColor("label", 0xFFAFAFAF)))
                .append(Component.literal(ping < 0 ? "--" : ping + "ms").setStyle(style.withColor(cfg.textColor("value", defaultColor))));
        OverlayText.draw(graphics, font, text, x, y, 0xFFFFFFFF, cfg);
    }

    /** Green, yellow or red depending on the latency. */
    private static int pingColor(int ping) {
        // Thresholds are exclusive upper bounds, so 80 ms is already medium and 180 ms is already
        // high.
        if (ping < 80)  return 0xFF7EE081;   // GOOD
        if (ping < 180) return 0xFFE0C97E;   // MEDIUM
        return 0xFFE07E7E;                   // HIGH
    }

    /**
     * Returns -1 when there is no player, no connection, or no player-info entry for the local
     * player; callers treat any negative value as unknown.
     */
    private static int currentPing() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return -1;
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) return -1;
        PlayerInfo info = connection.getPlayerInfo(minecraft.player.getUUID());
        return info != null ? info.getLatency() : -1;
    }
}
