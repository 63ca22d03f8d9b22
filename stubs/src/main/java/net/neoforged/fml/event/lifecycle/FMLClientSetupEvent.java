/*
 * Stand-in for FML's client setup event (not the real loader): work handed to it runs once the
 * event has been posted.
 */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Runs the enqueued work in order. */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
