// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.event;

import java.util.SequencedMap;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Works on the poster's ordered layer map (id -> layer, drawn first to last). */
public class RegisterGuiLayersEvent extends Event {
    private final SequencedMap<Identifier, GuiLayer> layers;

    public RegisterGuiLayersEvent(SequencedMap<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.containsKey(id)) {
            throw new IllegalArgumentException("GUI layer already registered: " + id);
        }
        layers.putLast(id, layer);
    }

    /** Replaces the layer in place with wrapper(old layer). */
    public void wrapLayer(Identifier id, UnaryOperator<GuiLayer> wrapper) {
        GuiLayer old = layers.get(id);
        if (old == null) {
            throw new IllegalArgumentException("No GUI layer registered with id " + id);
        }
        layers.put(id, wrapper.apply(old));
    }
}
