package dorneno.ddrx.client.compat.legacy;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector2f;
import org.joml.Vector3f;

/** 1.21.1 back-end: GuiGraphics pose stack matrices are 3D (z is ignored). */
public record LegacyPose(PoseStack stack) {

    /**
     * Wraps the live pose stack, so every change here affects later draws on the same GuiGraphics.
     */
    public static LegacyPose of(GuiGraphics context) {
        return new LegacyPose(context.pose());
    }

    public void pushMatrix() {
        stack.pushPose();
    }

    public void popMatrix() {
        stack.popPose();
    }

    /**
     * z stays 0 so 2D callers never shift depth.
     */
    public void translate(float x, float y) {
        stack.translate(x, y, 0.0F);
    }

    /**
     * z scale stays 1 so depth is untouched.
     */
    public void scale(float x, float y) {
        stack.scale(x, y, 1.0F);
    }

    /** Transforms (x, y) by the current pose; only x/y of the result are written to {@code out}. */
    public void transformPosition(float x, float y, Vector2f out) {
        // A fresh vector keeps the pose matrix and caller state apart; z of the result is dropped.
        Vector3f v = stack.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        out.set(v.x, v.y);
    }
}
