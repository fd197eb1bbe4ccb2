/*
 * Hooks the start of trySleep and wakeUp on class_1657 to gate sleeping on a per-player energy
 * value kept by the SleepTracker singleton, and to return energy on waking. Only class_3222
 * instances are handled, and any other instance runs the original methods unchanged.
 */
package com.example.mixin;

import com.example.SleepTracker;
import com.mojang.datafixers.util.Either;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class SleepChanceMixin {

    @Inject(method = "trySleep",
            at = @At("HEAD"),
            cancellable = true)
    private void onTrySleep(class_2338 bedPos, CallbackInfoReturnable<Either<class_1657.class_1658, ?>> cir) {
        class_1657 player = (class_1657) (Object) this;

        if (player instanceof class_3222 serverPlayer) {
            SleepTracker sleepTracker = SleepTracker.getInstance();
            float energy = sleepTracker.getCurrentEnergy(serverPlayer);
            // Rounding decides borderline cases: with a threshold of 90, energy 90.4 becomes 90
            // and may sleep, while 90.5 becomes 91 and is refused.
            int energyLevel = Math.round(energy);

            // 如果睡眠值大于90，阻止睡眠入睡
            if (energyLevel > SleepTracker.TOO_ENERGETIC_TO_SLEEP) {
                // The message goes out first, because setting a return value on this cancellable
                // callback skips the rest of trySleep.
                serverPlayer.method_7353(class_2561.method_43470("你精力充沛，无法入睡！"), false);

                // 返回 Either.left 失败结果，并提供原因
                cir.setReturnValue(Either.left(class_1657.class_1658.field_7531));
            }
            // 如果睡眠值小于等于90，则允许入睡，实现在OnWake中
        }
    }

    @Inject(method = "wakeUp",
            at = @At("HEAD"),
            cancellable = false)
    private void onWakeUp(boolean skipSleepTimer, boolean updateSleepingPlayers, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;

        // Energy is restored only on the calls where updateSleepingPlayers is false.
        if (player instanceof class_3222 serverPlayer && !updateSleepingPlayers) {
            SleepTracker.getInstance().restoreEnergyAfterSleep(serverPlayer);
        }
    }
}
