/*
 * Runs after the no-argument wakeUp of class_3222 has finished, and fetches the SleepTracker
 * singleton when method_7297() is at least 99.
 */
package com.example.mixin;

import com.example.SleepTracker;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public class SleepSuccessMixin {

    /**
     * TAIL places the check after the wakeUp body, so it reads the values that wakeUp left behind.
     */
    @Inject(method = "wakeUp",
            at = @At("TAIL"))
    private void onWakeUp(CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;

        // 睡眠成功自然醒来
        if (player.method_7297() >= 99) {
            SleepTracker sleepTracker = SleepTracker.getInstance();

        }
    }
}
