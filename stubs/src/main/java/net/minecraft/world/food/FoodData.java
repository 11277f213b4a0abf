// Stand-in for Minecraft's FoodData: a player's hunger, 20 when full.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public void eat(FoodProperties food) {
        // Saturation is ignored here, whereas Minecraft also adds it.
        foodLevel = Math.min(20, foodLevel + food.nutrition());
    }
}
