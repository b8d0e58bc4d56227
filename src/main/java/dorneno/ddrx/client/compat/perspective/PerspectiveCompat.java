package dorneno.ddrx.client.compat.perspective;

/**
 * Perspective / camera facade.
 */
public interface PerspectiveCompat {
    boolean isFirstPerson();
    void setFirstPerson();

    /** Third person, camera behind the player. */
    void setThirdPersonBack();

    /** Third person, camera in front of the player. */
    void setThirdPersonFront();

    default boolean isThirdPersonFront() {
        return !isFirstPerson() && !isThirdPersonBack();
    }

    default boolean isThirdPersonBack() {
        return !isFirstPerson();
    }

    /** Cycle First -> ThirdBack -> ThirdFront (F5-style). */
    void cyclePerspective();

    /**
     * Toggle: third-person back if currently first-person, otherwise first-person.
     */
    default void toggle() {
        // Implementations that override isFirstPerson and setThirdPersonBack get this toggle for
        // free; the Noop version reports first person, so toggling there only logs its warning.
        if (isFirstPerson()) setThirdPersonBack();
        else setFirstPerson();
    }
}
