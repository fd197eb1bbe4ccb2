// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect at a level.
package net.minecraft;

public class class_1293 {
    final class_1294 effect;
    private final int amplifier;
    private final boolean showParticles;

    /**
     * Duration and the ambient and icon flags are dropped, unlike Minecraft, which keeps them.
     */
    public class_1293(class_1294 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.amplifier = amplifier;
        this.showParticles = showParticles;
    }

    public boolean method_5581() {
        return showParticles;
    }

    @Override
    public String toString() {
        return effect + " " + (amplifier + 1);
    }
}
