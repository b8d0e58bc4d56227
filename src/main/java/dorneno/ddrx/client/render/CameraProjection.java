package dorneno.ddrx.client.render;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Converts world positions into screen coordinates using the main camera.
 */
public final class CameraProjection {
    private static volatile float capturedFov = Float.NaN;

    private CameraProjection() {}

    /** Remembers a FOV in degrees as a fallback, ignoring out-of-range values. */
    public static void captureFov(double optionDegrees) {
        // Exclusive bounds drop degenerate values: near 0 or 180 the projection tangent goes to
        // zero or infinity.
        if (optionDegrees > 1.0 && optionDegrees < 179.0)
            capturedFov = (float) optionDegrees;
    }

    /** Live camera FOV first, captured value second, the FOV option last. */
    public static double fovDegrees() {
        Minecraft mc = Minecraft.getInstance();
        try {
            // The live FOV includes effects such as sprinting zoom that the option value lacks.
            float actual = mc.gameRenderer.mainCamera().getFov();
            if (actual > 1.0f && actual < 179.0f) return actual;
        } catch (RuntimeException | LinkageError ignored) {
            // No usable camera; fall back below.
        }
        float captured = capturedFov;
        if (captured > 1.0f && captured < 179.0f) return captured;
        // The option is returned unchecked; it is the last resort.
        return mc.options.fov().get();
    }

    /** Inverse of the camera rotation, mapping world-relative vectors into view space. */
    public static Quaternionf inverseRotation(Camera camera) {
        return new Quaternionf(camera.rotation()).conjugate();
    }

    /**
     * @param out {@code screenX, screenY, distance} in GUI pixels.
     */
    public static boolean project(double x, double y, double z, int guiWidth, int guiHeight, float[] out) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 pos = camera.position();
        Quaternionf inverse = inverseRotation(camera);
        Vector3f view = new Vector3f((float) (x - pos.x), (float) (y - pos.y), (float) (z - pos.z)).rotate(inverse);
        // View space looks down negative z, so z at or above -0.05 means behind or almost at the
        // camera; dividing by it would flip or blow up the point.
        if (view.z >= -0.05f) return false;

        double tan = Math.tan(Math.toRadians(fovDegrees()) / 2.0);
        // Focal length from vertical FOV: with height 240 and FOV 70, tan(35) is about 0.70, so
        // focal is about 171 GUI pixels.
        double focal = guiHeight / (2.0 * tan);
        out[0] = (float) (guiWidth / 2.0 + (view.x / -view.z) * focal);
        // Screen y grows downward while view y grows upward, hence the subtraction.
        out[1] = (float) (guiHeight / 2.0 - (view.y / -view.z) * focal);
        out[2] = -view.z;
        return true;
    }
}
