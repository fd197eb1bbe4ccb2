// Stand-in for Fabric Loader's ClientModInitializer: a mod's client entrypoint (a dedicated server does not call it).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
