package dorneno.ddrx.client.compat.scoreboard;

/** Hook that lets the custom scoreboard module replace vanilla's scoreboard sidebar. */
public interface ScoreboardHookCompat {

    /**
     * In the modern hook this only becomes true after install() has run.
     */
    boolean isSupported();

    void install();
}
