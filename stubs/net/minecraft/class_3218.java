// Stand-in for Minecraft's ServerWorld (class_3218): the stand-in server's one world.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571();
    }
}
