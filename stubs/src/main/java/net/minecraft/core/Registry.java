// Stand-in for Minecraft's registries: values by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.byId.put(id, new Holder.Reference<>(id, value));
        return value;
    }

    public ResourceLocation getKey(T value) {
        for (Holder.Reference<T> holder : byId.values()) {
            if (holder.value() == value) return holder.key();
        }
        return null;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        // An unknown id gives null in this stub, whereas Minecraft's item registry is defaulted
        // and gives air.
        return holder == null ? null : holder.value();
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream();
    }
}
