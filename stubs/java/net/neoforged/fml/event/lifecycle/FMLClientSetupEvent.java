// Stand-in for FML's FMLClientSetupEvent: fired on the mod bus once the client is set up.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** Runs the task on the main thread; the stand-in's loader is on it, so it runs now. */
    public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }
}
