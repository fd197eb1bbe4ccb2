/*
 * Hooks one shared SleepTracker into the server side through a stamina command tree and several
 * Fabric events. Commands read, set, adjust or wipe a player's energy value. Block breaks, block
 * attacks, block and entity use and every server tick feed player activity into the tracker. Data
 * is loaded per world when the server starts, saved per world when it stops, and re-checked for
 * online players after a data pack reload.
 */
package com.example;

import com.mojang.brigadier.arguments.FloatArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepBalanceMod implements ModInitializer {
	public static final String MOD_ID = "sleep-balance";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Every command handler and event callback below reads and writes this one tracker instance,
	 * so all of them share the same per-player state.
	 */
	private static final SleepTracker sleepTracker = SleepTracker.getInstance();

	@Override
	public void onInitialize() {
		// The whole tree sits behind the level-2 requires check on the root, so the subcommands
		// are unreachable without it. Bare "stamina" and "stamina query" both report the caller's
		// own value, and only the targets form reports on others.
		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> 
			dispatcher.register(
				class_2170.method_9247("stamina")
					.requires(source -> source.method_9259(2))
					.executes(context -> {
						class_3222 player = context.getSource().method_9207();
						float energyLevel = sleepTracker.getEnergyLevelFloat(player);
						player.method_7353(class_2561.method_43470("你的精力值: " + energyLevel), false);
						return 1;
					})
					// 添加query子命令
					.then(class_2170.method_9247("query")
						.executes(context -> {
							class_3222 player = context.getSource().method_9207();
							float energyLevel = sleepTracker.getEnergyLevelFloat(player);
							player.method_7353(class_2561.method_43470("你的精力值: " + energyLevel), false);
							return 1;
						})
						.then(class_2170.method_9244("targets", class_2186.method_9308())
							.executes(context -> {
								// One feedback line is sent per selected target, but the command
								// returns 1 however many targets matched.
								for (class_3222 target : class_2186.method_9312(context, "targets")) {
									float energyLevel = sleepTracker.getEnergyLevelFloat(target);
									context.getSource().method_9226(() -> class_2561.method_43470(target.method_5477().getString() + " 的精力值: " + energyLevel), false);
								}
								return 1;
							})
						)
					)
					// set 命令
					.then(class_2170.method_9247("set")
						.then(class_2170.method_9244("value", FloatArgumentType.floatArg())
							.then(class_2170.method_9244("targets", class_2186.method_9308())
								.executes(context -> {
									// The message re-reads the tracker after setting, so it shows
									// what the tracker holds rather than echoing the raw argument.
									float value = FloatArgumentType.getFloat(context, "value");
									for (class_3222 target : class_2186.method_9312(context, "targets")) {
										sleepTracker.setEnergyLevel(target, value);
										context.getSource().method_9226(() -> class_2561.method_43470("已设置 " + target.method_5477().getString() + " 的精力值为: " + sleepTracker.getEnergyLevelFloat(target)), false);
									}
									return 1;
								})
							)
						.executes(context -> {
							class_3222 player = context.getSource().method_9207();
							float value = FloatArgumentType.getFloat(context, "value");
							sleepTracker.setEnergyLevel(player, value);
							context.getSource().method_9226(() -> class_2561.method_43470("已设置你的精力值为: " + sleepTracker.getEnergyLevelFloat(player)), false);
							return 1;
						})
						)
					)
					// add 命令
					.then(class_2170.method_9247("add")
						.then(class_2170.method_9244("value", FloatArgumentType.floatArg())
							.then(class_2170.method_9244("targets", class_2186.method_9308())
								.executes(context -> {
									float value = FloatArgumentType.getFloat(context, "value");
									for (class_3222 target : class_2186.method_9312(context, "targets")) {
										// Only strictly positive values go to increaseEnergy. Zero
										// and negatives go to decreaseEnergy with the sign
										// flipped, so -2.5 becomes decreaseEnergy(target, 2.5) and
										// is reported as a decrease, and 0 is also reported as a
										// decrease.
										if (value > 0) {
											sleepTracker.increaseEnergy(target, value);
										} else {
											sleepTracker.decreaseEnergy(target, -value);
										}
										context.getSource().method_9226(() -> class_2561.method_43470(target.method_5477().getString() + " 的精力值已" + (value > 0 ? "增加" : "减少") + "至: " + sleepTracker.getEnergyLevelFloat(target)), false);
									}
									return 1;
								})
							)
						.executes(context -> {
							class_3222 player = context.getSource().method_9207();
							float value = FloatArgumentType.getFloat(context, "value");
							// Same sign split as the targeted form, applied to the caller only.
							if (value > 0) {
								sleepTracker.increaseEnergy(player, value);
							} else {
								sleepTracker.decreaseEnergy(player, -value);
							}
							context.getSource().method_9226(() -> class_2561.method_43470("你的精力值已" + (value > 0 ? "增加" : "减少") + "至: " + sleepTracker.getEnergyLevelFloat(player)), false);
							return 1;
						})
						)
					)
					.then(class_2170.method_9247("clearall")
						.executes(context -> {
							// Any exception from clearing is caught and sent back as an error
							// message instead of propagating, and the command still returns 1.
							try {
								sleepTracker.clearAllData();
								context.getSource().method_9226(() -> class_2561.method_43470("已成功清除所有玩家的持久化精力值数据！"), true);
							} catch (Exception e) {
								context.getSource().method_9213(class_2561.method_43470("清除数据失败: " + e.getMessage()));
							}
							return 1;
						})
					)
			)
		);

		// 方块破坏事件
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) -> {
			// The tracker is updated only when field_9236 is false and the player is a class_3222.
			// Returning true never cancels the break.
			if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
				sleepTracker.onBlockBroken(serverPlayer);
			}
			return true;
		});

		// 服务器每刻处理在线玩家
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// For each listed player on each tick, onPlayerMove runs before
			// checkAndRegenerateEnergy, so regeneration sees that tick's movement update.
			for (class_3222 player : server.method_3760().method_14571()) {
				sleepTracker.onPlayerMove(player);
				// 精力恢复检查
				sleepTracker.checkAndRegenerateEnergy(player);
				if (!sleepTracker.canSleep(player)) {
				}
			}
		});

		// 方块攻击事件（左键方块）
		AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
			// Records activity under the same guard as block breaking. The same check appears in
			// the use-block and use-entity callbacks below.
			if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
				sleepTracker.updateLastActivityTime(serverPlayer);
			}
			return class_1269.field_5811;
		});
		// 右键点击方块（对方块使用手中物品）
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
				sleepTracker.updateLastActivityTime(serverPlayer);
			}
			return class_1269.field_5811;
		});
		// 右键点击实体
		UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
				sleepTracker.updateLastActivityTime(serverPlayer);
			}
			return class_1269.field_5811;
		});
		
		// 重载数据包时确保玩家精力值保持一致
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
			// 确保所有在线玩家的精力值得到保持
			for (class_3222 player : server.method_3760().method_14571()) {
				// A reload does not load saved data. It only asks the tracker to make sure each
				// online player already has an energy entry.
				sleepTracker.ensurePlayerEnergyInitialized(player);
			}
		});

		// 服务器停止时保存数据
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			// saveAllData is called once per world, so the tracker receives each world separately
			// and is not handed the server as a whole.
			for (class_3218 world : server.method_3738()) {
				sleepTracker.saveAllData(world);
			}
		});
		
		// 服务器启动时加载数据
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// Loading mirrors saving: one loadAllData call per world, run only after the server
			// has fully started.
			for (class_3218 world : server.method_3738()) {
				sleepTracker.loadAllData(world);
			}
		});

		LOGGER.info("睡眠平衡模组初始化完成");
	}
}
