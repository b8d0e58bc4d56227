package dorneno.ddrx.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Every class in dorneno.mixins.json is in the build, and every compiled @Mixin class of its package is listed. */
class MixinConfigTest {
    private static final String CONFIG = "dorneno.mixins.json";
    /** @Mixin has CLASS retention, so it is found in the class file, not by reflection. */
    private static final String MIXIN_DESCRIPTOR = "Lorg/spongepowered/asm/mixin/Mixin;";

    @Test
    void listMatchesCompiledMixins() throws Exception {
        ClassLoader loader = MixinConfigTest.class.getClassLoader();
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(CONFIG)) {
            assertNotNull(in, CONFIG + " is not on the classpath");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            listed.add(name.getAsString());
        }

        // Mixin classes may not be loaded as classes, so each listed one is looked up as a class file.
        for (String name : listed) {
            // A name like "sub.Foo" in package "p" becomes "p/sub/Foo.class".
            assertNotNull(loader.getResource((pkg + "." + name).replace('.', '/') + ".class"), name);
        }

        // The classpath root that holds the json (target/classes) also holds the compiled mixins.
        Path root = Path.of(loader.getResource(CONFIG).toURI()).getParent();
        Path dir = root.resolve(pkg.replace('.', '/'));
        Set<String> compiled = new TreeSet<>();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(dir)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            // ISO-8859-1 turns each byte into one char, so the ASCII descriptor can be searched
            // for as text.
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (bytes.contains(MIXIN_DESCRIPTOR)) {
                // Folder separators become dots, giving names in the same form as the json list.
                String rel = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                compiled.add(rel.substring(0, rel.length() - ".class".length()));
            }
        }

        // What is left after removing the listed names are compiled mixins that are not listed.
        // Listed ones that are missing fail above.
        compiled.removeAll(listed);
        assertEquals(Set.of(), compiled, "@Mixin classes missing from the client list of " + CONFIG);
    }
}
