// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.EventBus (a stand-in, not Forge's code).
// Forge reads a lambda listener's event type off its generic signature; a lambda carries none at
// run time, so a listener here is offered every event, and the cast the lambda does on entry
// (reported at this frame, the lambda's own frame being hidden) tells that the type does not match.
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add((Consumer<Event>) consumer);
    }

    @Override
    public void post(Event event) {
        for (var listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                var top = e.getStackTrace()[0];
                if (!top.getClassName().equals(EventBus.class.getName()) || !top.getMethodName().equals("post")) throw e;
            }
        }
    }
}
