/*
 * Helpers that add one settings row to a SettingsRowHost, tied to a module config's extra setting:
 * a toggle, an integer slider, or a stepper cycling through string choices. Each widget starts
 * from the stored value and writes changes straight back under the given key.
 */
package dorneno.ddrx.client.module;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/** Small builders for common module settings rows. */
public final class ModuleSettings {
    private ModuleSettings() {}

    public static void toggle(SettingsRowHost h, ModuleConfig c, String key, String label, boolean def) {
        toggle(h, c, key, Component.literal(label), def);
    }

    public static void toggle(SettingsRowHost h, ModuleConfig c, String key, Component label, boolean def) {
        int y = h.nextRowY();
        h.label(label, y);
        // Right-aligns the switch on the label's row: rowX 10, rowWidth 200 and toggle width 40
        // place it at x 170.
        h.addRow(new ToggleSwitch(h.rowX() + h.rowWidth() - h.toggleWidth(), y, h.toggleWidth(), h.widgetHeight(),
                c.extraBoolean(key, def), v -> c.setExtra(key, v)));
    }

    public static void number(SettingsRowHost h, ModuleConfig c, String key, String label, int def, int min, int max) {
        // Slider steps by 1 between min and max and stores the value as an int.
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), min, max, 1, c.extraInt(key, def),
                v -> Component.literal(label + ": " + v.intValue()), v -> c.setExtra(key, (int) v)));
    }

    public static void choices(SettingsRowHost h, ModuleConfig c, String key, String label, String... choices) {
        Runnable next = () -> cycle(c, key, choices, 1);
        Runnable previous = () -> cycle(c, key, choices, -1);
        h.addRow(new ValueStepper(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                () -> Component.literal(label + ": " + c.extraString(key, choices[0])), next, previous));
    }

    public static void choice(SettingsRowHost h, ModuleConfig c, String key, Component label, String[] values,
                              Function<String, Component> text) {
        int y = h.nextRowY();
        h.label(label, y);
        // Stepper width is half the row clamped to 96..140: row 150 gives 96, row 240 gives 120,
        // row 400 gives 140.
        int w = Math.max(96, Math.min(140, h.rowWidth() / 2));
        h.addRow(new ValueStepper(h.rowX() + h.rowWidth() - w, y, w, h.widgetHeight(),
                () -> text.apply(c.extraString(key, values[0])),
                () -> cycle(c, key, values, 1), () -> cycle(c, key, values, -1)));
    }

    /**
     * Wraps with floorMod, so three choices at index 0 stepping -1 give index 2; an unlisted
     * stored value gives index -1, so next picks the first choice and previous the second-last.
     */
    private static void cycle(ModuleConfig c, String key, String[] choices, int step) {
        int i = Arrays.asList(choices).indexOf(c.extraString(key, choices[0]));
        c.setExtra(key, choices[Math.floorMod(i + step, choices.length)]);
    }
}
