package dorneno.ddrx.mixinplugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import dorneno.ddrx.platform.Platform;

/**
 * mixin gate for the single-jar mod.
 *
 * `shouldApplyMixin` decides whether a mixin is applied at all:
 *
 *   - compatibility: a mixin whose feature conflicts with another mod
 *     (LoadingOverlayColorMixin + Drippy Loading Screen) is skipped.
 *     Returning false removes only that DorneNo feature, never the target.
 *   - dependency: a mixin needs a specific mod present (HeldLightSodiumMixin
 *     needs Sodium). Without it the mixin is skipped.
 *
 * user escape hatch: `config/dorneno/mixins.properties`, written as a template
 * when missing. mixins listed in `disabled=`, set via `mixin.<Name>=false`, or
 * named in the `dorneno.disabledMixins` system property are skipped.
 */
public final class DorneNoMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("dorneno-mixins");

    /** mixin simple name -> any of these mods must be loaded */
    private static final Map<String, List<String>> REQUIRES = Map.of(
        "HeldLightSodiumMixin", List.of("sodium")
    );

    /** mixin simple name -> mods that make the mixin's feature unsafe */
    private static final Map<String, List<String>> CONFLICTS = Map.ofEntries(
        Map.entry("LoadingOverlayColorMixin",      List.of("drippyloadingscreen")),
        Map.entry("LoadingOverlayTitleVideoMixin", List.of("drippyloadingscreen"))
    );

    /** why each mixin was or was not applied, for tooling and the summary */
    private static final Map<String, String> DECISIONS = new ConcurrentHashMap<>();
    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    /**
     * Built once lazily under a lock; volatile makes the finished set visible to other threads
     * without locking.
     */
    private static volatile Set<String> userDisabled;

    @Override
    public void onLoad(final String mixinPackage) {
        // read the user switches, writing the template if it is missing
        userDisabled();
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Rules and user lists are keyed by simple class name, so the package prefix is dropped.
        final String simple = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        final String mismatch = this.decide(simple);

        // Every evaluated mixin is recorded, so decisions() also lists the ones that were enabled.
        DECISIONS.put(simple, mismatch == null ? "enabled" : mismatch);
        if (mismatch != null) {
            LOGGER.info("[DorneNo] Mixin {} -> {} disabled: {}", simple, targetClassName, mismatch);
            return false;
        }

        return true;
    }

    /**
     * Returns null to apply the mixin, otherwise the reason it is skipped. A user switch wins over
     * dependency and conflict checks.
     */
    private String decide(final String simple) {
        // User names are stored lowercased, so the match is case-insensitive.
        if (userDisabled().contains(simple.toLowerCase(Locale.ROOT))) {
            return "disabled in config/dorneno/mixins.properties";
        }

        final List<String> required = REQUIRES.get(simple);
        // Only one of the listed mods needs to be present.
        if (required != null && required.stream().noneMatch(DorneNoMixinPlugin::isLoaded)) {
            return "needs " + String.join("/", required);
        }

        final List<String> conflicts = CONFLICTS.get(simple);
        if (conflicts != null) {
            for (final String mod : conflicts) {
                if (isLoaded(mod)) {
                    return "conflicts with " + mod;
                }
            }
        }

        return null;
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
        // Only mixins that actually reached the target are counted, unlike DECISIONS which also
        // holds skipped ones.
        APPLIED.add(mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
    }

    /** simple names of the mixins actually applied this session */
    public static Set<String> applied() {
        // Copies are returned so callers get a sorted snapshot and cannot change the shared sets.
        return new TreeSet<>(APPLIED);
    }

    /** simple name -> decision for every mixin the plugin evaluated */
    public static Map<String, String> decisions() {
        return new TreeMap<>(DECISIONS);
    }

    static boolean isLoaded(final String modId) {
        return Platform.isModLoaded(modId);
    }

    private static Set<String> userDisabled() {
        Set<String> set = userDisabled;
        if (set != null) {
            return set;
        }

        // Double-checked: a second thread waiting here reuses the set the first one built.
        synchronized (DorneNoMixinPlugin.class) {
            if (userDisabled != null) {
                return userDisabled;
            }

            final Set<String> out = new TreeSet<>();
            final Properties props = new Properties();

            try {
                final var file = Platform.configDir().resolve("dorneno").resolve("mixins.properties");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        props.load(in);
                    }
                } else {
                    writeTemplate(file);
                }
            } catch (final IOException | RuntimeException e) {
                LOGGER.warn("[DorneNo] Could not read config/dorneno/mixins.properties", e);
            }

            addNames(out, props.getProperty("disabled", ""));
            addNames(out, System.getProperty("dorneno.disabledMixins", ""));

            for (final String name : props.stringPropertyNames()) {
                // Only an explicit false disables; other values leave the mixin on.
                if (name.startsWith("mixin.") && "false".equalsIgnoreCase(props.getProperty(name).trim())) {
                    out.add(name.substring("mixin.".length()).toLowerCase(Locale.ROOT));
                }
            }

            userDisabled = out;
            if (!out.isEmpty()) {
                LOGGER.info("[DorneNo] Mixins disabled by user: {}", out);
            }

            return out;
        }
    }

    private static void addNames(final Set<String> out, final String csv) {
        // Separators may be commas, semicolons or whitespace. A fully qualified name is cut to its
        // simple name, e.g. a.b.FooMixin becomes foomixin.
        Arrays.stream(csv.split("[,;\\s]+"))
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .map(s -> s.substring(s.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))
            .forEach(out::add);
    }

    private static void writeTemplate(final Path file) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file,
                """
                # DorneNo mixin switches (NeoForge edition).
                # Use this only if DorneNo clashes with another mod in your pack. Every disabled
                # mixin only switches off the matching DorneNo feature; the game keeps running.
                # Names are the mixin class names shown in the log line "[DorneNo] Mixin ...".
                #
                # Comma separated list, e.g. disabled=MinecraftPauseScreenMixin,ChatComponentMixin
                disabled=
                #
                # Alternatively per mixin: mixin.<Name>=false
                # mixin.TitleScreenCloudClientMixin=false
                """);
        } catch (final IOException | RuntimeException e) {
            // Failure to write is only logged at debug level; loading continues with no file.
            LOGGER.debug("[DorneNo] Could not write mixins.properties template", e);
        }
    }
}
