// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

import net.neoforged.bus.api.Event;

/** Enqueued work goes into the list given by the poster, which runs it after posting. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work;

    public FMLClientSetupEvent(List<Runnable> work) {
        this.work = work;
    }

    /**
     * Returns no future, unlike NeoForge's.
     */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }
}
