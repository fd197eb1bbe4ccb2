/*
 * Registers a /stamina command tree through Brigadier. Its subcommands read or change the shared
 * SleepTracker energy of the executing player, or wipe the stored data. The requires predicate on
 * the root gates every subcommand on source.method_9259(2). query, add, remove and set act only
 * when method_43737 holds and otherwise reply with a refusal text; clearall runs for any source
 * that passes the gate. Every handler returns 1, including the refusal branches.
 */
package com.example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public class StaminaCommand {
    public static void register(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess
    ) {
        // Because requires sits on the root literal, a source failing it cannot reach any child.
        dispatcher.register(class_2170.method_9247("stamina")
                .requires(source -> source.method_9259(2))

                .then(class_2170.method_9247("query")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            if (source.method_43737()) {
                                class_3222 player = source.method_44023();
                                // Shows the rounded value, so a stored 29.6 appears as 30/100.
                                int staminaLevel = SleepTracker.getInstance().getEnergyLevel(player);
                                source.method_9226(() -> class_2561.method_43470("当前体力值: " + staminaLevel + "/100"), false);
                            } else {
                                source.method_9226(() -> class_2561.method_43470("此命令必须由玩家执行！"), false);
                            }
                            return 1;
                        })
                )

                .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("amount", FloatArgumentType.floatArg(0, 100))
                                .executes(context -> {
                                    class_2168 source = context.getSource();
                                    if (source.method_43737()) {
                                        class_3222 player = source.method_44023();
                                        // floatArg(0, 100) makes Brigadier reject amounts outside
                                        // that range before this runs; the sum is still clamped,
                                        // so adding 50 at 80 leaves 100.
                                        float amount = FloatArgumentType.getFloat(context, "amount");
                                        SleepTracker.getInstance().increaseEnergy(player, amount);
                                        // Read after the change, so it reflects clamping and the
                                        // zero reset and can differ from the old value plus
                                        // amount.
                                        int staminaLevel = SleepTracker.getInstance().getEnergyLevel(player);
                                        // amount is printed as a float, so 5 appears as 5.0.
                                        source.method_9226(() -> class_2561.method_43470("已增加 " + amount + " 体力值！当前体力值: " + staminaLevel + "/100"), false);
                                    } else {
                                        source.method_9226(() -> class_2561.method_43470("此命令必须由玩家执行！"), false);
                                    }
                                    return 1;
                                })
                        )
                )

                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("amount", FloatArgumentType.floatArg(0, 100))
                                .executes(context -> {
                                    class_2168 source = context.getSource();
                                    if (source.method_43737()) {
                                        class_3222 player = source.method_44023();
                                        float amount = FloatArgumentType.getFloat(context, "amount");
                                        // Removing enough to reach 0 sends setEnergyLevel down its
                                        // death branch, which resets energy to 100, so the reply
                                        // then shows 100/100.
                                        SleepTracker.getInstance().decreaseEnergy(player, amount);
                                        int staminaLevel = SleepTracker.getInstance().getEnergyLevel(player);
                                        source.method_9226(() -> class_2561.method_43470("已减少 " + amount + " 体力值！当前体力值: " + staminaLevel + "/100"), false);
                                    } else {
                                        source.method_9226(() -> class_2561.method_43470("此命令必须由玩家执行！"), false);
                                    }
                                    return 1;
                                })
                        )
                )

                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0, 100))
                                .executes(context -> {
                                    class_2168 source = context.getSource();
                                    if (source.method_43737()) {
                                        class_3222 player = source.method_44023();
                                        float value = FloatArgumentType.getFloat(context, "value");
                                        // setEnergyLevel is called directly, so this player's
                                        // notification set must already exist; a value of 0 takes
                                        // the same death-and-reset path and the reply shows 100.
                                        SleepTracker.getInstance().setEnergyLevel(player, value);
                                        int staminaLevel = SleepTracker.getInstance().getEnergyLevel(player);
                                        source.method_9226(() -> class_2561.method_43470("体力值已设置为: " + staminaLevel + "/100"), false);
                                    } else {
                                        source.method_9226(() -> class_2561.method_43470("此命令必须由玩家执行！"), false);
                                    }
                                    return 1;
                                })
                        )
                )
                .then(class_2170.method_9247("clearall")
                        .executes(context -> {
                            class_2168 source = context.getSource();

                            try {
                                // clearAllData rethrows after logging, so a failure lands in the
                                // catch below and is reported through method_9213 with the
                                // exception message.
                                SleepTracker.getInstance().clearAllData();
                                // This reply passes true as the second argument, where the other
                                // replies pass false.
                                source.method_9226(() -> class_2561.method_43470("已成功清除所有玩家的持久化精力值数据！"), true);
                            } catch (Exception e) {
                                source.method_9213(class_2561.method_43470("清除数据失败: " + e.getMessage()));
                            }
                            // Returns 1 whether or not the clearing succeeded.
                            return 1;
                        })
                )
        );
    }
}
