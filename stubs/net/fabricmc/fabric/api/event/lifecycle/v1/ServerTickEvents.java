// Stand-in for Fabric API's ServerTickEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /**
     * Only invoker() fires these; Fabric API does so each tick.
     */
    public static final Event<StartTick> START_SERVER_TICK = Event.create(l -> s -> l.forEach(x -> x.onStartTick(s)));
    public static final Event<EndTick> END_SERVER_TICK = Event.create(l -> s -> l.forEach(x -> x.onEndTick(s)));

    private ServerTickEvents() {
    }

    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
