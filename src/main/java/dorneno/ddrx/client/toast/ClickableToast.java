package dorneno.ddrx.client.toast;

/** Click handling for interactive toast widgets. */
public interface ClickableToast {
    /**
     * Records the toast's top-left screen position so later clicks can be mapped into toast-local
     * coordinates.
     */
    void dorneno$setScreenOrigin(int x, int y);

    /**
     * Takes screen coordinates; returns true when the click was consumed by this toast.
     */
    boolean dorneno$handleClick(double mouseX, double mouseY);
}
