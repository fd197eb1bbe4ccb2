// Stand-in for Fabric API's DataGeneratorEntrypoint: a mod's data-generator entrypoint (a server does not call it).
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
