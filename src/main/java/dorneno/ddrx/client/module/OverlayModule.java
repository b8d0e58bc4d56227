package dorneno.ddrx.client.module;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Base class for HUD elements and feature toggles; the id keys both the registry and the stored
 * config.
 */
public abstract class OverlayModule {

    private final String id;

    protected OverlayModule(String id) {
        this.id = id;
    }

    public final String id() {
        return id;
    }

    public abstract Component displayName();

    public Component description() {
        return Component.empty();
    }

    /** Whether this module is a HUD element. */
    public boolean isHudElement() {
        // Most defaults below derive from this, so overriding it changes the preview and panel
        // behaviour too.
        return true;
    }

    /** Optional id of another module that owns this entry's settings; null by default. */
    public String settingsOwner() {
        return null;
    }

    /** Optional id of another module this browser entry accompanies; null by default. */
    public String browserCompanionOf() {
        return null;
    }

    public boolean isShownInBrowser() {
        return true;
    }

    /**
     * Preview targets owned by this entry. By default this module itself when it shows a detail preview.
     */
    public List<OverlayModule> previewModules() {
        // Empty when the module shows no detail preview.
        return showsDetailPreview() ? List.of(this) : List.of();
    }

    /**
     * Entries that must remain in lockstep when their shared master switch changes.
     */
    public List<OverlayModule> linkedSettingsModules() {
        // By default a module is linked only to itself.
        return List.of(this);
    }

    /** Sets the enabled state for every linked entry; enabling an unavailable module is ignored. */
    public void setEnabled(boolean enabled) {
        // Disabling always goes through, so an unavailable module can still be switched off.
        if (enabled && !availability().isAvailable()) return;
        // Every linked module is set, including this one when it is in the list.
        for (OverlayModule module : linkedSettingsModules()) module.config().enabled = enabled;
    }

    /** Whether the module draws a panel background. */
    public boolean usesPanelBackground() {
        return true;
    }

    public boolean showsPanelSettings() {
        return usesPanelBackground();
    }

    public boolean showsDetailPreview() {
        return isHudElement();
    }

    public boolean isPositionable() {
        return true;
    }

    public boolean isScalable() {
        return true;
    }

    /** Whether the module renders in the shared HUD overlay pass. */
    public boolean usesSharedOverlayPass() {
        return true;
    }

    public ModuleAvailability availability() {
        return ModuleAvailability.AVAILABLE;
    }

    public List<ColorSlot> colorSlots() {
        return List.of();
    }

    public boolean showsColorSlotsInDetail() {
        return true;
    }

    public final ModuleConfig config() {
        // Looked up on each call, never cached, so it follows config reloads.
        return ConfigManager.get().moduleConfig(id);
    }

    /** Logical size of the module for the given config. */
    public abstract ModuleSize measure(Font font, ModuleConfig cfg);

    /**
     * Draws at the top-left x, y, inside the size returned by measure.
     */
    public abstract void extractRenderState(GuiGraphicsExtractor graphics, Font font, int x, int y, ModuleConfig cfg);

    /** Per-tick update hook; no-op by default. */
    public void tick() {}

    /** Adds module-specific settings rows; none by default. */
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {}
}
