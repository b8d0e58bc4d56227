/*
 * Holds one waypoint's position, dimension, colors and flags; color(phase) derives a display color
 * from colorMode and the current wall-clock time, and copy duplicates every field, including id.
 */
package dorneno.ddrx.client.navigation;

import java.awt.Color;
import java.util.UUID;

import net.minecraft.util.Mth;

import dorneno.ddrx.client.render.ColorUtil;

public final class Waypoint {
    /**
     * Each new instance gets a random UUID string; copy keeps the source's id instead.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Waypoint";
    public String dimension = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public int color = 0xFF7EB8FF;
    public int endColor = 0xFFC4A1FF;
    /**
     * CHROMA, GRADIENT and ANIMATED are handled; any other value returns color unchanged.
     */
    public String colorMode = "SOLID";
    public boolean enabled = true;
    public boolean death;

    public int color(float phase) {
        double time = System.currentTimeMillis() / 4000.0D;
        return switch (colorMode) {
            // Hue cycles every 4 seconds, offset by phase, while keeping the alpha of color.
            case "CHROMA" -> color & 0xFF000000 | Color.HSBtoRGB((float) ((time + phase) % 1.0D), 0.65F, 1.0F) & 0x00FFFFFF;
            case "GRADIENT" -> ColorUtil.lerpArgb(color, endColor, Mth.clamp(phase, 0.0F, 1.0F));
            case "ANIMATED" -> {
                // t is wrapped into [0, 1) and folded into 0 → 1 → 0, so every 2.5 s the color
                // runs to endColor and back.
                double t = (phase - System.currentTimeMillis() / 2500.0D) % 1.0D;
                if (t < 0.0D) {
                    t += 1.0D;
                }
                yield ColorUtil.lerpArgb(color, endColor, (float) (t < 0.5D ? t * 2.0D : 2.0D - t * 2.0D));
            }
            default -> color;
        };
    }

    public Waypoint copy() {
        Waypoint w = new Waypoint();
        w.id = id;
        w.name = name;
        w.dimension = dimension;
        w.x = x;
        w.y = y;
        w.z = z;
        w.color = color;
        w.endColor = endColor;
        w.colorMode = colorMode;
        w.enabled = enabled;
        w.death = death;
        return w;
    }
}
