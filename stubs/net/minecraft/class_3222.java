// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the stand-in server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public int permissionLevel;

    public class_3222(MinecraftServer server, String name) {
        super(name);
        this.server = server;
    }

    @Override
    public void wakeUp(boolean skipSleepTimer, boolean updateSleepingPlayers) {
        super.wakeUp(skipSleepTimer, updateSleepingPlayers);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        server.console.println("[" + method_5477().getString() + "] " + message.getString());
    }
}
