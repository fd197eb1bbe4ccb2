/*
 * Tracks a per-player energy value between 0 and 100. Block breaking and position changes drain
 * it, while idle time and sleep refill it, and it drives chat warnings, status effects and a death
 * at zero. A single shared instance holds four maps keyed by player UUID.
 * ensurePlayerEnergyInitialized fills them lazily, and most public methods call it first. Every
 * change funnels into setEnergyLevel, which clamps, handles zero, then runs sendEnergyUpdate and
 * applyDebuffsBasedOnEnergy. Only the energy map is written to and read from a pretty-printed JSON
 * file in the config directory; positions, notification sets and activity times live in memory
 * only.
 */
package com.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class SleepTracker {
    /**
     * Created when the class initializes, so the constructor's file read has already happened by
     * the time getInstance returns.
     */
    private static final SleepTracker instance = new SleepTracker();

    // 存储玩家UUID与精力值的映射
    private final Map<UUID, Float> energyLevels = new HashMap<>();

    // 持久化相关
    private final File dataFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken carries the full generic type so Gson rebuilds the map with UUID keys and
     * Float values on load.
     */
    private final Type energyMapType = new TypeToken<Map<UUID, Float>>(){}.getType();

    // 玩家最后位置记录
    private final Map<UUID, class_2338> lastPositions = new HashMap<>();
    // 记录通知状态，防止重复通知（存储已通知过的精力阈值）
    private final Map<UUID, Set<Integer>> notifiedThresholds = new HashMap<>();

    // 记录最后一次活动时间
    private final Map<UUID, Long> lastActivityTime = new HashMap<>();
    // 恢复延迟：5秒 (毫秒)
    private static final long INACTIVITY_THRESHOLD = 5000;
    // 恢复速度：每秒0.1精力
    private static final float ENERGY_REGEN_PER_SECOND = 0.1f;
    // tick间隔 (毫秒)
    private static final long TICK_INTERVAL = 50L;
    // 每tick恢复量 (每秒0.1精力 / 每秒20tick)
    private static final float ENERGY_REGEN_PER_TICK = 0.0050000004f;

    // 精力设置常量
    public static final int MAX_ENERGY = 100;
    /**
     * MIN_ENERGY and MAX_ENERGY are the clamp bounds in setEnergyLevel, and reaching MIN_ENERGY is
     * what triggers the death branch there.
     */
    public static final int MIN_ENERGY = 0;
    /**
     * At 0.02 per event, a full 100 energy lasts 5000 broken blocks or position changes with no
     * recovery in between.
     */
    public static final float ENERGY_PER_BLOCK_BROKEN = 0.02f;
    public static final float ENERGY_PER_BLOCK_MOVED = 0.02f;
    /**
     * canSleep compares the rounded value, so 90.4 rounds to 90 and still allows sleep, while 90.5
     * rounds to 91 and does not.
     */
    public static final int TOO_ENERGETIC_TO_SLEEP = 90;
    /**
     * Below this rounded value applyDebuffsBasedOnEnergy adds effects, sendEnergyUpdate warns at
     * this value and below, and increaseEnergy clears the notification set when raw energy rises
     * across it.
     */
    public static final int LOW_ENERGY_THRESHOLD = 30; // 低精力阈值，用于debuff触发

    private SleepTracker() {
        // 确定数据文件路径 (存储在config文件夹中)
        Path configDir = FabricLoader.getInstance().getConfigDir();
        // The path is fixed once here; every later load, save and delete uses this same file.
        this.dataFile = configDir.resolve("sleep_balance_data.json").toFile();

        // 如果数据文件存在，立即加载
        if (dataFile.exists()) {
            // Loading in the constructor means stored energy is present before any world or player
            // callback reaches this instance.
            loadAllDataFromFile();
        } else {
            // No file is created at this point; saveAllDataToFile writes it later.
            SleepBalanceMod.LOGGER.info("数据文件不存在，将在保存时创建: {}", dataFile.getAbsolutePath());
        }
    }

    public static SleepTracker getInstance() {
        return instance;
    }

    // 确保玩家有精力值初始化
    public void ensurePlayerEnergyInitialized(class_3222 player) {
        // Each of the four maps is filled independently and existing values are never overwritten,
        // so a player whose energy came from the file still gets fresh position, notification and
        // activity entries.
        UUID playerId = player.method_5667();
        if (!energyLevels.containsKey(playerId)) {
            energyLevels.put(playerId, 100.0f); // 新玩家有100精力值
            SleepBalanceMod.LOGGER.info("初始化新玩家 {} 的精力值为100", playerId);
        }
        // 初始化最后位置记录
        if (!lastPositions.containsKey(playerId)) {
            // Seeding the last position with the current one makes the first onPlayerMove call see
            // no change and deduct nothing.
            lastPositions.put(playerId, player.method_24515());
        }
        // 初始化通知状态记录
        if (!notifiedThresholds.containsKey(playerId)) {
            notifiedThresholds.put(playerId, new HashSet<>());
        }
        // 初始化最后活动时间
        if (!lastActivityTime.containsKey(playerId)) {
            // Starting the activity clock now means regeneration for a newly seen player begins
            // only after INACTIVITY_THRESHOLD has passed.
            lastActivityTime.put(playerId, System.currentTimeMillis());
        }
    }

    public int getEnergyLevel(class_3222 player) {
        ensurePlayerEnergyInitialized(player);
        // Math.round rounds halves up, so 29.5 returns 30 and 29.4 returns 29; every threshold
        // comparison that uses this method sees the rounded value.
        return Math.round(energyLevels.get(player.method_5667())); // 返回四舍五入的整数值
    }

    // 获取精确的浮点数精力值
    public float getEnergyLevelFloat(class_3222 player) {
        ensurePlayerEnergyInitialized(player);
        return energyLevels.get(player.method_5667());
    }

    /**
     * This method does not call ensurePlayerEnergyInitialized itself, yet it reads the
     * notification set without a null check, so an entry for this player must already exist;
     * decreaseEnergy and increaseEnergy create one through getEnergyLevelFloat before calling
     * here.
     */
    public void setEnergyLevel(class_3222 player, float value) {
        UUID playerId = player.method_5667();
        // 确保值在0-100之间
        float clampedValue = Math.max(MIN_ENERGY, Math.min(MAX_ENERGY, value));
        // For example, 120 is stored as 100, and -0.5 is stored as 0, which then takes the death
        // branch below.
        energyLevels.put(playerId, clampedValue);

        // 检查精力是否被耗尽
        if (clampedValue <= MIN_ENERGY) {
            // 处理猝死逻辑
            player.method_6033(0.0f); // 设置生命值为0，导致玩家死亡
            player.method_7353(
                    class_2561.method_43470(player.method_5477().getString() + "累死了"),
                    false
            );
            // 重置精力值为100
            energyLevels.put(playerId, 100.0f);
            // 清除该玩家的阈值通知状态
            notifiedThresholds.get(playerId).clear();
            // Returning here skips the warning and the effect refresh, so nothing follows the
            // reset to 100.
            return;
        }

        // 发送精力变化提示
        sendEnergyUpdate(player, clampedValue);
        // 应用debuff效果
        applyDebuffsBasedOnEnergy(player);
    }

    // 减少精力值，可以接受浮点数参数
    public void decreaseEnergy(class_3222 player, float amount) {
        // Reading through getEnergyLevelFloat initializes the player first, so setEnergyLevel
        // finds the notification set it needs.
        float currentEnergy = getEnergyLevelFloat(player);
        setEnergyLevel(player, currentEnergy - amount);
    }

    // 增加精力值，可以接受浮点数参数
    public void increaseEnergy(class_3222 player, float amount) {
        UUID playerId = player.method_5667();
        // The comparison uses raw floats: going from 29.9 to 30.1 crosses LOW_ENERGY_THRESHOLD and
        // empties the set, so all three warnings can fire again on the next drop.
        float currentEnergy = getEnergyLevelFloat(player);
        float newEnergy = currentEnergy + amount;

        // 清除通知状态：如果从低于阈值30上升到等于或高于30
        if (currentEnergy < LOW_ENERGY_THRESHOLD && newEnergy >= LOW_ENERGY_THRESHOLD) {
            if (notifiedThresholds.containsKey(playerId)) {
                notifiedThresholds.get(playerId).clear();
            }
        }

        // The clamp in setEnergyLevel also applies here, so an increase past 100 stops at 100.
        setEnergyLevel(player, newEnergy);
    }

    public void onBlockBroken(class_3222 player) {
        // Breaking a block only deducts energy; unlike onPlayerMove it does not touch
        // lastActivityTime.
        decreaseEnergy(player, ENERGY_PER_BLOCK_BROKEN);
    }

    public void onPlayerMove(class_3222 player) {
        // Initializing first guarantees lastPositions has an entry, so lastPos is not null for the
        // comparison below.
        this.ensurePlayerEnergyInitialized(player);
        UUID playerId = player.method_5667();
        class_2338 currentPos = player.method_24515();
        // Energy is charged once for each call in which the position differs from the stored one,
        // regardless of how far apart the two positions are.
        class_2338 lastPos = lastPositions.get(playerId);

        // 检查玩家位置是否发生变化
        if (!currentPos.equals(lastPos)) {
            // 减少精力
            decreaseEnergy(player, ENERGY_PER_BLOCK_MOVED);
            // 更新最后位置
            lastPositions.put(playerId, currentPos);
            // 更新最后活动时间（移动也算活动）
            updateLastActivityTime(player);
        }
    }

    // 更新最后活动时间
    public void updateLastActivityTime(class_3222 player) {
        this.ensurePlayerEnergyInitialized(player);
        // Each call pushes the start of regeneration back to a full INACTIVITY_THRESHOLD from now.
        lastActivityTime.put(player.method_5667(), System.currentTimeMillis());
    }

    // 检查并恢复精力
    public void checkAndRegenerateEnergy(class_3222 player) {
        this.ensurePlayerEnergyInitialized(player);
        UUID playerId = player.method_5667();
        long currentTime = System.currentTimeMillis();
        // Take a player idle since t=0. They get nothing at t=4999 ms and 0.005 per call from
        // t=5000. If this runs once per tick at 20 ticks per second, that is 0.1 per second, so
        // rising from 30 to 90 takes 600 seconds. Each step goes through setEnergyLevel, which
        // clears and reapplies effects every time.
        long lastActivity = lastActivityTime.getOrDefault(playerId, currentTime);

        // 如果超过5秒无活动，开始恢复精力
        if (currentTime - lastActivity >= INACTIVITY_THRESHOLD) {
            // 恢复一个tick的精力量
            increaseEnergy(player, ENERGY_REGEN_PER_TICK);
        }
    }

    public void restoreEnergyAfterSleep(class_3222 player) {
        // Clearing the set first lets all warnings fire again later; at MAX_ENERGY,
        // sendEnergyUpdate finds no band, so nothing is re-added during the set call.
        UUID playerId = player.method_5667();
        // 睡觉后清除通知状态，允许再次通知
        if (notifiedThresholds.containsKey(playerId)) {
            notifiedThresholds.get(playerId).clear();
        }
        // 设置精力值
        setEnergyLevel(player, MAX_ENERGY);
        // 发送睡眠恢复精力的消息
        player.method_7353(class_2561.method_43470("睡眠恢复了你的精力"), false);
        // 清除本模组施加的原版药水效果
        clearDebuffs(player);
    }

    public boolean canSleep(class_3222 player) {
        return getEnergyLevel(player) <= TOO_ENERGETIC_TO_SLEEP;
    }

    public float getCurrentEnergy(class_3222 player) {
        // Returns the same unrounded stored value as getEnergyLevelFloat after initializing.
        ensurePlayerEnergyInitialized(player);
        return energyLevels.get(player.method_5667());
    }

    // 应用低精力debuff（基于由低到高的顺序）
    public void applyDebuffsBasedOnEnergy(class_3222 player) {
        // Bands use the rounded value: 10.4 rounds to 10 and gets the strongest set, while 10.5
        // rounds to 11 and gets the middle one. Effects are removed and re-added on every call, so
        // climbing from the 0-10 band into 11-20 drops hunger, because hunger is no longer added.
        int energy = getEnergyLevel(player);

        // 先清除本模组施加的debuff，然后重新应用
        clearDebuffs(player);

        if (energy < LOW_ENERGY_THRESHOLD) {
            if (energy <= 10) {
                // 精力 0-10: 挖掘疲劳III + 虚弱III + 缓慢III + 饥饿III
                player.method_6092(new class_1293(
                        class_1294.field_5901, // 挖掘疲劳
                        Integer.MAX_VALUE, // 无限时间，直到精力恢复
                        2, // 挖掘疲劳III (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5911, // 虚弱
                        Integer.MAX_VALUE, // 无限时间
                        2, // 虚弱III (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5909, // 缓慢
                        Integer.MAX_VALUE, // 无限时间
                        2, // 缓慢III (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5903, // 饥饿
                        Integer.MAX_VALUE, // 无限时间
                        2, // 饥饿III (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
            } else if (energy <= 20) {
                // 精力 11-20: 挖掘疲劳II + 虚弱II + 缓慢II
                player.method_6092(new class_1293(
                        class_1294.field_5901, // 挖掘疲劳
                        Integer.MAX_VALUE, // 无限时间，直到精力恢复
                        1, // 挖掘疲劳II (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5911, // 虚弱
                        Integer.MAX_VALUE, // 无限时间
                        1, // 虚弱II (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5909, // 缓慢
                        Integer.MAX_VALUE, // 无限时间
                        1, // 缓慢II (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
            } else {
                // 精力 21-29: 挖掘疲劳I + 缓慢I
                player.method_6092(new class_1293(
                        class_1294.field_5901, // 挖掘疲劳
                        Integer.MAX_VALUE, // 无限时间，直到精力恢复
                        0, // 挖掘疲劳I (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
                player.method_6092(new class_1293(
                        class_1294.field_5909, // 缓慢
                        Integer.MAX_VALUE, // 无限时间
                        0, // 缓慢I (0-based)
                        false, // 非环境效果
                        false, // 无粒子效果
                        true // 显示图标
                ));
            }
        }
        // 如果精力值>=30，不添加debuff，已经在方法开始时通过clearDebuffs清除了
    }

    // 清除原版debuff（只清除本模组施加的，药水、箭矢或生物带来的同类效果保留）
    public void clearDebuffs(class_3222 player) {
        // 清除挖掘疲劳效果
        if (isOwnDebuff(player.method_6112(class_1294.field_5901))) player.method_6016(class_1294.field_5901);
        // 清除缓慢效果
        if (isOwnDebuff(player.method_6112(class_1294.field_5909))) player.method_6016(class_1294.field_5909);
        // 清除虚弱效果
        if (isOwnDebuff(player.method_6112(class_1294.field_5911))) player.method_6016(class_1294.field_5911);
        // 清除饥饿效果
        if (isOwnDebuff(player.method_6112(class_1294.field_5903))) player.method_6016(class_1294.field_5903);
    }

    // 本模组施加的debuff不显示粒子，其他来源的效果显示粒子
    private boolean isOwnDebuff(class_1293 effect) {
        // A null lookup means the player has no effect of that type, so nothing is removed;
        // otherwise only method_5581 returning false marks the effect as one this class added.
        return effect != null && !effect.method_5581();
    }

    /**
     * Picks the lowest band the rounded value falls in and warns once per band until the set is
     * cleared. Dropping from 35 warns at 30, then stays quiet at 25. At 20 it warns and removes
     * 30; at 10 it warns and removes 20 and 30. Rising from 10 back to 15 then warns for band 20
     * again.
     */
    private void sendEnergyUpdate(class_3222 player, float energy) {
        UUID playerId = player.method_5667();
        // 使用四舍五入的整数值来比较阈值
        int energyInt = Math.round(energy);
        Set<Integer> playerNotifiedThresholds = notifiedThresholds.get(playerId);

        // 确定当前精力所在的最高阈值（最低的有效阈值）
        int currentThreshold = 0;
        // At 31 or above no band applies and currentThreshold stays 0, which the check below
        // treats as nothing to report.
        if (energyInt <= 10) {
            currentThreshold = 10;
        } else if (energyInt <= 20) {
            currentThreshold = 20;
        } else if (energyInt <= LOW_ENERGY_THRESHOLD) { // 精力30或以下
            currentThreshold = LOW_ENERGY_THRESHOLD;
        }

        // 如果当前处于一个低精力阈值，并且这个阈值还没被在当前“低精力状态”下通知过
        if (currentThreshold > 0 && !playerNotifiedThresholds.contains(currentThreshold)) {
            String message = "";
            switch (currentThreshold) {
                case 10: message = "你极度疲惫，需要立即休息！"; break;
                case 20: message = "你感到非常疲惫。"; break;
                case LOW_ENERGY_THRESHOLD: message = "你感到有些疲惫。"; break; // 使用常量
                default: break;
            }
            // 以聊天消息发送
            player.method_7353(class_2561.method_43470(message), false);

            // 记录已通知此阈值
            playerNotifiedThresholds.add(currentThreshold);
            // 当精力穿越此阈值向下时，也移除更高的阈值通知，以便它们可以再次触发
            if (currentThreshold < LOW_ENERGY_THRESHOLD) {
                playerNotifiedThresholds.remove(LOW_ENERGY_THRESHOLD);
            }
            if (currentThreshold < 20) {
                playerNotifiedThresholds.remove(20);
            }
        }
        // 注意：当精力值穿越回 LOW_ENERGY_THRESHOLD (>=30) 时，notifiedThresholds 状态会在 increaseEnergy 中被清除
    }

    /**
     * Parses the file as a UUID-to-Float map and merges it with putAll: stored values replace
     * in-memory ones for the same UUID, while players absent from the file keep theirs. A missing
     * file, a null result, or an IO or parse error leaves the map unchanged, and errors are only
     * logged.
     */
    private void loadAllDataFromFile() {
        try {
            if (dataFile.exists() && dataFile.isFile()) {
                try (FileReader reader = new FileReader(dataFile)) {
                    Map<UUID, Float> loadedData = gson.fromJson(reader, energyMapType);
                    if (loadedData != null) {
                        energyLevels.putAll(loadedData);
                        SleepBalanceMod.LOGGER.info("成功从文件加载 {} 个玩家的精力值数据", loadedData.size());
                    }
                }
            }
        } catch (IOException | JsonParseException e) {
            SleepBalanceMod.LOGGER.error("从文件加载玩家精力值数据失败: {}", e.getMessage());
        }
    }

    /**
     * Writes only energyLevels and replaces the file each time. Creating missing parent
     * directories first lets the first save succeed in a fresh config folder. IO errors are logged
     * here and not rethrown.
     */
    private void saveAllDataToFile() {
        try {
            File parentDir = dataFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            try (FileWriter writer = new FileWriter(dataFile)) {
                gson.toJson(energyLevels, writer);
                SleepBalanceMod.LOGGER.info("成功保存 {} 个玩家的精力值数据到文件", energyLevels.size());
            }
        } catch (IOException e) {
            SleepBalanceMod.LOGGER.error("保存玩家精力值数据到文件失败: {}", e.getMessage());
        }
    }

    /**
     * Logs the stored value for the player; it neither writes the file nor changes any state.
     */
    private void savePlayerEnergy(class_3222 player) {
        SleepBalanceMod.LOGGER.info("玩家 {} 的精力值已更新: {}", player.method_5667(), energyLevels.get(player.method_5667()));
    }

    /**
     * Writes the whole energy map, including players not in this world.
     */
    public void saveAllData(class_3218 world) {
        try {
            saveAllDataToFile();
            SleepBalanceMod.LOGGER.info("世界保存时已保存所有玩家的精力值数据");
        } catch (Exception e) {
            SleepBalanceMod.LOGGER.error("保存所有玩家精力值数据失败: {}", e.getMessage());
        }
    }

    /**
     * After merging the file, every player the world lists gets any missing entries and a fresh
     * activity time, so their regeneration restarts its five-second wait from the load moment.
     */
    public void loadAllData(class_3218 world) {
        try {
            loadAllDataFromFile();

            for (class_3222 player : world.method_18456()) {
                ensurePlayerEnergyInitialized(player);
                updateLastActivityTime(player); // 加载时初始化活动时间
            }

            SleepBalanceMod.LOGGER.info("世界加载时已加载所有玩家的精力值数据");
        } catch (Exception e) {
            SleepBalanceMod.LOGGER.error("加载所有玩家精力值数据失败: {}", e.getMessage());
        }
    }
    /**
     * Empties the energy and activity maps, deletes the file, then writes the empty map back, so
     * the file ends up holding an empty JSON object rather than being absent. Positions and
     * notification sets are kept, and a player queried afterwards is re-initialized to 100.
     * Exceptions are logged and rethrown for the caller to report.
     */
    public void clearAllData() {
        try {
            energyLevels.clear();
            lastActivityTime.clear();

            // 删除数据文件
            if (dataFile.exists()) {
                dataFile.delete();
                SleepBalanceMod.LOGGER.info("已删除持久化数据文件");
            }

            // 保存空数据到文件
            saveAllDataToFile();
            SleepBalanceMod.LOGGER.info("已成功清除所有玩家的持久化精力值数据");
        } catch (Exception e) {
            SleepBalanceMod.LOGGER.error("清除所有玩家精力值数据失败: {}", e.getMessage());
            throw e;
        }
    }
}
