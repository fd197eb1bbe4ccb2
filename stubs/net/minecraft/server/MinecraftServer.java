// Stand-in for Minecraft's dedicated server: one world, players driven by console lines, and the Fabric events the mod listens to.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

public class MinecraftServer {
    public final PrintStream console;
    private final class_3324 playerManager = new class_3324();
    private final class_3218 world = new class_3218(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(PrintStream console) {
        this.console = console;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /**
     * Gives a single world, unlike Minecraft's server, which lists the world of every dimension.
     */
    public List<class_3218> method_3738() {
        return List.of(world);
    }

    // Reads console lines until `stop` or the end of input; each line is one tick: its action, then the tick.
    public void run(BufferedReader input) throws IOException {
        // The environment argument is null here, unlike Fabric, which passes the server's
        // registration environment.
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, new class_7157(), null));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServer(this));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" +");
            if (words[0].equals("tick")) {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                }
            } else if (!line.isBlank()) {
                handle(words, line.trim());
                tick();
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServer(this));
    }

    private void handle(String[] words, String line) {
        class_3222 player = words.length > 1 ? player(words[1]) : null;
        switch (words[0]) {
            case "join" -> playerManager.method_14571().add(new class_3222(this, words[1]));
            case "op" -> player.permissionLevel = 4;
            case "chat" -> command(new class_2168(this, player), line.substring(line.indexOf('/') + 1));
            case "move" -> player.pos = pos(words);
            // Every listener is called and its result dropped, unlike Fabric, which stops at the
            // first listener that cancels or handles the action; nothing here breaks a block or
            // keeps it.
            case "break" -> PlayerBlockBreakEvents.BEFORE.listeners().forEach(listener -> listener.beforeBlockBreak(world, player, pos(words), null, null));
            case "attack" -> AttackBlockCallback.EVENT.listeners().forEach(listener -> listener.interact(player, world, null, pos(words), null));
            case "use" -> UseBlockCallback.EVENT.listeners().forEach(listener -> listener.interact(player, world, null, null));
            case "interact" -> UseEntityCallback.EVENT.listeners().forEach(listener -> listener.interact(player, world, null, player(words[2]), null));
            // a potion's effect, which shows particles, such as `potion Steve slowness 2`
            case "potion" -> player.method_6092(new class_1293(Arrays.stream(class_1294.values()).filter(effect -> effect.toString().equals(words[2]))
                    .findFirst().orElseThrow(), 3600, Integer.parseInt(words[3]) - 1, false, true, true));
            case "sleep" -> player.trySleep(player.method_24515());
            case "status" -> console.println(words[1] + ": health " + player.health + ", at " + player.pos.x() + " " + player.pos.y() + " " + player.pos.z()
                    + ", " + (player.sleeping ? "asleep" : "awake") + ", effects " + player.effects.values());
            case "reload" -> ServerLifecycleEvents.END_DATA_PACK_RELOAD.listeners().forEach(listener -> listener.endDataPackReload(this, null, true));
            default -> command(new class_2168(this, null), line);
        }
    }

    private void tick() {
        for (class_3222 player : playerManager.method_14571()) {
            // A sleeper wakes alone after 100 ticks at any time of day, unlike Minecraft, where
            // that count only lets a sleeper help skip the night.
            if (player.sleeping && ++player.sleepTimer >= 100) {
                player.wakeUp(false, false);
            }
        }
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    private void command(class_2168 source, String input) {
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    private class_3222 player(String name) {
        return playerManager.method_14571().stream().filter(player -> player.method_5477().getString().equals(name)).findFirst().orElse(null);
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }
}
