// Stand-in for Minecraft's Item: an item type, optionally edible.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;

public class Item {
    final FoodProperties food;

    public Item(Properties properties) {
        this.food = properties.food;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /**
     * Only food here; Minecraft's Properties also set stack size and more.
     */
    public static class Properties {
        private FoodProperties food;

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
