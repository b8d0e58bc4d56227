// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.food;

/** The stand-in player is always full. */
public class FoodData {
    public int getFoodLevel() {
        return 20;
    }

    public float getSaturationLevel() {
        return 5.0f;
    }
}
