// Stand-in for Minecraft's Holder: a registered value with its id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T value();

    record Reference<T>(ResourceLocation key, T value) implements Holder<T> {
    }
}
