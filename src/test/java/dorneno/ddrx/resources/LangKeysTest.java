/*
 * Loads the English and German language files from the classpath as JSON objects and compares
 * their key sets. It then scans every .java file under src/main/java with a regular expression for
 * literal DorneNo keys, and reports any that are missing from en_us.json. German is compared only
 * with English, so a key used in code but missing from both files is caught by the scan alone.
 */
package dorneno.ddrx.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Both language files share one key set, which covers every literal DorneNo key in the sources. */
class LangKeysTest {
    /** A whole-literal first argument; keys built at run time ("prefix." + value) do not match. */
    private static final Pattern LITERAL = Pattern.compile(
            "translatable(?:WithFallback)?\\(\\s*\"((?:dorneno|key\\.dorneno|text\\.dorneno)\\.[^\"]+)\"\\s*[,)]");

    /**
     * A TreeSet makes a failed comparison list the keys in sorted order. A file that is not found
     * fails with its path before any parsing is tried.
     */
    private static Set<String> keys(String code) throws IOException {
        String path = "/assets/dorneno/lang/" + code + ".json";
        try (InputStream in = LangKeysTest.class.getResourceAsStream(path)) {
            assertNotNull(in, path + " is not on the classpath");
            return new TreeSet<>(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().keySet());
        }
    }

    @Test
    void languagesHaveTheSameKeys() throws IOException {
        assertEquals(keys("en_us"), keys("de_de"));
    }

    @Test
    void everyLiteralKeyIsTranslated() throws IOException {
        Set<String> keys = keys("en_us");
        List<Path> sources;
        // The path is relative, so the test must run from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).toList();
        }
        Set<String> missing = new TreeSet<>();
        for (Path source : sources) {
            // The whole file is matched at once, and \s* also matches newlines. A call that breaks
            // the line after the opening parenthesis is therefore still found.
            Matcher m = LITERAL.matcher(Files.readString(source, StandardCharsets.UTF_8));
            while (m.find()) {
                // Missing keys are collected, not asserted one by one, so a single run names every
                // missing key.
                if (!keys.contains(m.group(1))) {
                    missing.add(m.group(1));
                }
            }
        }
        assertEquals(Set.of(), missing, "keys used in src/main/java but missing from en_us.json");
    }
}
