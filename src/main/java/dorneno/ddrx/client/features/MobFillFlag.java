package dorneno.ddrx.client.features;

/** Accessor for a per-entity "filled" flag. */
public interface MobFillFlag {
    /**
     * An implementation sets the "filled" flag on an entity, and dorneno$filled reads it back.
     */
    void dorneno$setFilled(boolean filled);
    boolean dorneno$filled();
}
