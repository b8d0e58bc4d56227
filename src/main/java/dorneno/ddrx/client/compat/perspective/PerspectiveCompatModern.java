/*
 * Maps the perspective calls onto the game's CameraType option, looking up the options object on
 * every call.
 */
package dorneno.ddrx.client.compat.perspective;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/** 1.13+ - {@code Minecraft.getInstance().options} {@link CameraType}. */
public final class PerspectiveCompatModern implements PerspectiveCompat {

    /**
     * Uses the enum's own first-person test instead of comparing against FIRST_PERSON.
     */
    @Override public boolean isFirstPerson() {
        return options().getCameraType().isFirstPerson();
    }
    @Override public void setFirstPerson() {
        options().setCameraType(CameraType.FIRST_PERSON);
    }
    @Override public void setThirdPersonBack() {
        options().setCameraType(CameraType.THIRD_PERSON_BACK);
    }
    @Override public void setThirdPersonFront() {
        options().setCameraType(CameraType.THIRD_PERSON_FRONT);
    }
    @Override public boolean isThirdPersonBack() {
        return options().getCameraType() == CameraType.THIRD_PERSON_BACK;
    }
    @Override public boolean isThirdPersonFront() {
        return options().getCameraType() == CameraType.THIRD_PERSON_FRONT;
    }
    @Override public void cyclePerspective() {
        CameraType cur = options().getCameraType();
        // Any camera type other than first person or third person back, including
        // THIRD_PERSON_FRONT, goes to FIRST_PERSON, so three calls return to the start.
        CameraType next = switch (cur) {
            case FIRST_PERSON -> CameraType.THIRD_PERSON_BACK;
            case THIRD_PERSON_BACK -> CameraType.THIRD_PERSON_FRONT;
            default -> CameraType.FIRST_PERSON;
        };
        options().setCameraType(next);
    }

    /**
     * Reads the field on each call, so no reference to the options object is kept between calls.
     */
    private static Options options() { return Minecraft.getInstance().options; }
}
