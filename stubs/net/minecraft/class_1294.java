// Stand-in for Minecraft's StatusEffects (class_1294): the effects the mod gives and takes.
package net.minecraft;

public enum class_1294 {
    field_5901("mining_fatigue"),
    field_5909("slowness"),
    field_5911("weakness"),
    field_5903("hunger");

    private final String name;

    class_1294(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
