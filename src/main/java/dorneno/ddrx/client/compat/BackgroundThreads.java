package dorneno.ddrx.client.compat;

import java.net.http.HttpClient;
import java.util.concurrent.ThreadFactory;

/** Named daemon threads for background work that must never keep the game from exiting. */
public final class BackgroundThreads {
    private BackgroundThreads() {}

    /**
     * Every thread from one factory gets the same name. Daemon threads do not stop the JVM from
     * exiting.
     */
    public static ThreadFactory factory(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    public static Thread start(String name, Runnable body) {
        Thread thread = factory(name).newThread(body);
        thread.start();
        return thread;
    }

    /** Closes the client's connections and stops its threads at once. */
    public static void shutdownNow(HttpClient client) {
        client.shutdownNow();
    }
}
