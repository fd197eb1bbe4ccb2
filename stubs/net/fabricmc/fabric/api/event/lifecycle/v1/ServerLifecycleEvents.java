// Stand-in for Fabric API's ServerLifecycleEvents: server started, server stopping, data packs reloaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerEvent> SERVER_STARTED = new Event<>();
    public static final Event<ServerEvent> SERVER_STOPPING = new Event<>();
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = new Event<>();

    public interface ServerEvent {
        void onServer(MinecraftServer server);
    }

    public interface EndDataPackReload {
        /**
         * The resource manager is typed Object here, unlike Fabric, which passes a lifecycled
         * resource manager.
         */
        void endDataPackReload(MinecraftServer server, Object resourceManager, boolean success);
    }
}
