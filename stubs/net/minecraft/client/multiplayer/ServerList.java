// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;

/**
 * The saved server list, read when created and written by save() to servers.dat in the game folder (one
 * "name TAB address" line per server instead of the game's NBT).
 */
public class ServerList {
    private final Path file;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        file = minecraft.gameDirectory.toPath().resolve("servers.dat");
        load();
    }

    public void load() {
        servers.clear();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.split("\t", 2);
                    if (parts.length == 2) {
                        servers.add(new ServerData(parts[0], parts[1], ServerData.Type.OTHER));
                    }
                }
            }
        } catch (IOException e) {
            // A failed read throws here, where the game logs it and keeps going.
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (ServerData server : servers) {
            lines.add(server.name + "\t" + server.ip);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerData get(int index) {
        return servers.get(index);
    }

    /** Appends a server; hidden ones (the game's "hidden" servers) are not part of the stand-in. */
    public void add(ServerData server, boolean hidden) {
        servers.add(server);
    }

    public int size() {
        return servers.size();
    }

    public void swap(int first, int second) {
        Collections.swap(servers, first, second);
    }
}
