// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.material;

/**
 * Only the RGB col exists here; vanilla MapColor also carries an id, and its constructor is
 * private.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PODZOL = new MapColor(0x815631);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(0x4C3223);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
