/*
 * Drives the camera perspective through reflection on the game's client singleton, storing it as
 * an int setting where 0 is first person, 1 is third person back and 2 is third person front. The
 * constructor resolves the class, the instance and both fields once. Each later call goes through
 * readThirdPersonView or writeThirdPersonView, which fetch the settings object again and turn any
 * reflective failure into an IllegalStateException.
 */
package dorneno.ddrx.client.compat.perspective;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** 1.8.9-1.12.2 - {@code Minecraft.getMinecraft().gameSettings.thirdPersonView} int field. */
public final class PerspectiveCompatLegacyReflective implements PerspectiveCompat {

    private final Object minecraft;
    private final Field gameSettingsField;
    private final Field thirdPersonViewField;

    public PerspectiveCompatLegacyReflective() {
        try {
            Class<?> mcClass = Class.forName("net.minecraft.client.Minecraft");
            Method getMinecraft = mcClass.getMethod("getMinecraft");
            // The method is static, so invoke takes null as the receiver; the instance it returns
            // is kept for every later field access.
            this.minecraft = getMinecraft.invoke(null);
            this.gameSettingsField = mcClass.getField("gameSettings");
            Class<?> gsClass = gameSettingsField.getType();
            this.thirdPersonViewField = gsClass.getField("thirdPersonView");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "Legacy (1.8.9-1.12.2) perspective API not present on this game version", e);
        }
    }

    @Override public boolean isFirstPerson() { return readThirdPersonView() == 0; }
    @Override public void setFirstPerson() { writeThirdPersonView(0); }
    @Override public void setThirdPersonBack() { writeThirdPersonView(1); }
    @Override public void setThirdPersonFront() { writeThirdPersonView(2); }
    /**
     * These exact comparisons replace the interface defaults, so a stored value of 2 reports front
     * and not back.
     */
    @Override public boolean isThirdPersonBack() { return readThirdPersonView() == 1; }
    @Override public boolean isThirdPersonFront() { return readThirdPersonView() == 2; }

    @Override
    public void cyclePerspective() {
        // Wraps around after front: 0 goes to 1, 1 goes to 2, and 2 goes to 0.
        writeThirdPersonView((readThirdPersonView() + 1) % 3);
    }

    private int readThirdPersonView() {
        try {
            Object gs = gameSettingsField.get(minecraft);
            return thirdPersonViewField.getInt(gs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeThirdPersonView(int value) {
        try {
            Object gs = gameSettingsField.get(minecraft);
            thirdPersonViewField.setInt(gs, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
