// Stand-in for Minecraft's RecipeManager: the server's loaded recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public void replaceRecipes(Iterable<RecipeHolder<?>> newRecipes) {
        recipes.clear();
        newRecipes.forEach(recipes::add);
    }

    /**
     * Live list, refilled in place; Minecraft rebuilds its map instead.
     */
    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }
}
