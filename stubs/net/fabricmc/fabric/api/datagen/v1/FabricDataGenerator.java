// Stand-in for Fabric API's FabricDataGenerator: a type only here.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
