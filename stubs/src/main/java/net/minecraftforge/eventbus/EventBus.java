// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Calls the @SubscribeEvent methods whose parameter takes the posted event, in the order they were
 * registered. A cancelled event is not handed to the listeners after the one that cancelled it.
 */
public class EventBus {
    private record Listener(Object target, Method method) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** A class registers its static listeners, an object its instance listeners. */
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Arrays.stream(type.getDeclaredMethods()).sorted(Comparator.comparing(Method::getName)).forEach(method -> {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics
                    && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                listeners.add(new Listener(statics ? null : target, method));
            }
        });
    }

    /** Returns true when the event ends cancelled. */
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled()) break;
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method().invoke(listener.target(), event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
