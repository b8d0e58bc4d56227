// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** A file on the classpath (assets/<namespace>/<path>). */
public class Resource {
    private final String classpathPath;

    public Resource(String classpathPath) {
        this.classpathPath = classpathPath;
    }

    public InputStream open() throws IOException {
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(classpathPath);
        if (in == null) throw new FileNotFoundException(classpathPath);
        return in;
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
