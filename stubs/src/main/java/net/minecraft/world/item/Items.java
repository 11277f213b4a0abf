// Stand-in for Minecraft's Items: only air, the item of empty stacks.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.parse("minecraft:air"), new Item(new Item.Properties()));

    private Items() {
    }
}
