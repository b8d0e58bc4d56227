package dorneno.ddrx.client.module.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ShortcutEditorScreen;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutAction;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutEntry;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * User-configurable keybind shortcuts. Entries are edited in the settings list
 * and stored as JSON in the module config.
 */
public final class ShortcutsModule extends OverlayModule {
    private static final Gson GSON = new Gson();
    private static final Type LIST_TYPE = new TypeToken<List<ShortcutEntry>>() {}.getType();

    /**
     * Keyed by entry id; holds the key state seen on the previous tick, so actions fire only on
     * the press edge and not on every tick the key is held.
     */
    private final Map<String, Boolean> wasDown = new HashMap<>();
    /**
     * Keyed by entry id; set only for continuous actions in toggle mode, and true while the
     * toggled action is running.
     */
    private final Map<String, Boolean> toggleActive = new HashMap<>();

    public ShortcutsModule() {
        super("shortcuts");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.shortcuts.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.shortcuts.description");
    }

    @Override
    public ModuleAvailability availability() {
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(Font f, ModuleConfig c) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
    }

    /**
     * Runs each tick. Entries are parsed from JSON again every tick, so edits from the settings
     * screen apply without a reload.
     */
    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // While the module is off, a screen is open or there is no player, any action that is held
        // or toggled on is released. The state maps are then cleared, so nothing stays stuck and
        // the next press counts as a fresh edge.
        if (!cfg.enabled || Minecraft.getInstance().gui.screen() != null || Minecraft.getInstance().player == null) {
            for (ShortcutEntry entry : loadEntries(cfg)) {
                if (wasDown.getOrDefault(entry.id, false) || toggleActive.getOrDefault(entry.id, false)) {
                    ShortcutAction.fromName(entry.action).release();
                }
            }
            wasDown.clear();
            toggleActive.clear();
            return;
        }

        List<ShortcutEntry> entries = loadEntries(cfg);
        for (ShortcutEntry entry : entries) {
            ShortcutAction action = ShortcutAction.fromName(entry.action);
            boolean down = entry.isKeyDown();
            boolean prevDown = wasDown.getOrDefault(entry.id, false);

            // One-shot actions fire once per press, whatever the mode. Any mode other than "HOLD",
            // including null or an unknown string, is treated as toggle.
            if (!action.continuous()) {
                if (down && !prevDown) {
                    action.execute();
                }
            } else if ("HOLD".equals(entry.mode)) {
                if (down && !prevDown) {
                    action.execute();
                }
                if (!down && prevDown) {
                    action.release();
                }
            } else {
                if (down && !prevDown) {
                    // Each press flips the stored state, so a first press executes the action and
                    // a second press releases it.
                    boolean active = !toggleActive.getOrDefault(entry.id, false);
                    toggleActive.put(entry.id, active);
                    if (active) {
                        action.execute();
                    } else {
                        action.release();
                    }
                }
            }
            // Written for every entry, even when no edge was seen, so the next tick compares
            // against this tick's key state.
            wasDown.put(entry.id, down);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // This one list is shared by every row callback below. Each edit changes it in place and
        // then writes the whole list back as JSON.
        List<ShortcutEntry> entries = loadEntries(cfg);

        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                Component.translatable("dorneno.shortcuts.add"), () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.setScreen(new ShortcutEditorScreen(mc.gui.screen(), null, e -> {
                entries.add(e);
                saveEntries(cfg, entries);
            }));
        }).accent(true));

        for (ShortcutEntry entry : entries) {
            int rowY = host.nextRowY();

            ShortcutAction[] actions = ShortcutAction.values();
            host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth() - host.toggleWidth() - 4, host.widgetHeight(),
                    () -> {
                ShortcutAction cur = ShortcutAction.fromName(entry.action);
                return Component.literal("[" + entry.keyName() + "] " + cur.displayName().getString());
            }, () -> {
                ShortcutAction cur = ShortcutAction.fromName(entry.action);
                // Steps forward through the action enum and wraps around. For example, with 5
                // actions, ordinal 4 goes to 0.
                entry.action = actions[(cur.ordinal() + 1) % actions.length].name();
                saveEntries(cfg, entries);
            }, () -> {
                ShortcutAction cur = ShortcutAction.fromName(entry.action);
                // Adding actions.length before the modulo keeps the result non-negative. For
                // example, with 5 actions, ordinal 0 gives (0 - 1 + 5) % 5 = 4.
                int idx = (cur.ordinal() - 1 + actions.length) % actions.length;
                entry.action = actions[idx].name();
                saveEntries(cfg, entries);
            }));

            int btnX = host.rowX() + host.rowWidth() - host.toggleWidth() - 2;
            host.addRow(new PillButton(btnX, rowY, host.toggleWidth(), host.widgetHeight(),
                    (Supplier<String>) () -> "HOLD".equals(entry.mode) ? "Hold" : "Tog.", () -> {
                entry.mode = "HOLD".equals(entry.mode) ? "TOGGLE" : "HOLD";
                saveEntries(cfg, entries);
            }));

            host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                    Component.translatable("dorneno.shortcuts.remove", entry.label), () -> {
                // The action is released and its state dropped before the entry is removed,
                // because the tick loop no longer sees a removed entry and could not release it
                // later.
                ShortcutAction.fromName(entry.action).release();
                wasDown.remove(entry.id);
                toggleActive.remove(entry.id);
                entries.remove(entry);
                saveEntries(cfg, entries);
            }));
        }
    }

    /**
     * Returns a new mutable list. Missing, null or malformed JSON gives an empty list instead of
     * an exception.
     */
    private static List<ShortcutEntry> loadEntries(ModuleConfig cfg) {
        String json = cfg.extraString("entries", "[]");
        try {
            List<ShortcutEntry> list = GSON.fromJson(json, LIST_TYPE);
            return list != null ? new ArrayList<>(list) : new ArrayList<>();
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    private static void saveEntries(ModuleConfig cfg, List<ShortcutEntry> entries) {
        cfg.setExtra("entries", GSON.toJson(entries));
    }
}
