// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.IEventBus (a stand-in, not Forge's code).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the listener's parameter type; the listener gets only events of that type. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Events here are not cancellable. */
    void post(Event event);
}
