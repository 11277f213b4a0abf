// Stand-in for Minecraft's Recipe: ingredients in, a result out.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C> {
    List<Ingredient> getIngredients();

    ItemStack getResultItem(HolderLookup.Provider registries);
}
