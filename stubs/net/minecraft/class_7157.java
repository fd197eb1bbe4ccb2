// Stand-in for Minecraft's CommandRegistryAccess (class_7157): a type only here.
package net.minecraft;

public class class_7157 {
}
