// Stand-in for Minecraft's RegistryAccess: the server's registry provider.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
