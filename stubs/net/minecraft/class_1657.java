// Stand-in for Minecraft's PlayerEntity (class_1657): a player's name, position, health, sleep and effects.
package net.minecraft;

import com.mojang.datafixers.util.Either;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class class_1657 {
    private final String name;
    public class_2338 pos = new class_2338(0, 64, 0);
    public float health = 20.0f;
    public boolean sleeping;
    public int sleepTimer;
    public final Map<class_1294, class_1293> effects = new LinkedHashMap<>();

    protected class_1657(String name) {
        this.name = name;
    }

    /**
     * Never refuses and hands back the bed position, unlike Minecraft, which can fail, for
     * instance by day.
     */
    public Either<class_1658, class_2338> trySleep(class_2338 bedPos) {
        sleeping = true;
        sleepTimer = 0;
        return Either.right(bedPos);
    }

    public void wakeUp(boolean skipSleepTimer, boolean updateSleepingPlayers) {
        sleeping = false;
    }

    public int method_7297() {
        return sleepTimer;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    // offline-mode UUID: the same name is the same player after a restart
    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_2338 method_24515() {
        return pos;
    }

    public void method_6033(float health) {
        this.health = health;
    }

    /**
     * Replaces any existing effect of the same kind outright, unlike Minecraft, which keeps the
     * stronger or longer one.
     */
    public void method_6092(class_1293 effect) {
        effects.put(effect.effect, effect);
    }

    public class_1293 method_6112(class_1294 effect) {
        return effects.get(effect);
    }

    public void method_6016(class_1294 effect) {
        effects.remove(effect);
    }

    public enum class_1658 {
        field_7531 // NOT_POSSIBLE_NOW
    }
}
