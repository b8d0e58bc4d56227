// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    public ExtractLevelRenderStateEvent() {}
}
