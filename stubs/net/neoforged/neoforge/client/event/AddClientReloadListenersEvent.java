// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Added listeners go into the list given by the poster. */
public class AddClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners;

    public AddClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void addListener(Identifier id, ResourceManagerReloadListener listener) {
        // Id ignored here; NeoForge keys listeners by id.
        listeners.add(listener);
    }
}
