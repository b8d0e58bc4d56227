/*
 * wraps NeoForge loader lookups so callers get a plain answer at any stage of loading. each query
 * tries the full mod list first, falls back to the early loading list while the full one is not
 * built, and turns any failure into a default value instead of an exception. mod presence is
 * cached only once the full list exists, and launch arguments are gathered once and then reused.
 */
package dorneno.ddrx.platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.SharedConstants;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/** thin facade over the neoforge loader apis. */
public final class Platform {
    /**
     * mod id to presence; holds only answers taken after ModList became available.
     */
    private static final ConcurrentHashMap<String, Boolean> LOADED = new ConcurrentHashMap<>();
    /**
     * volatile so a thread that sees the array sees it fully filled in.
     */
    private static volatile String[] launchArguments;

    private Platform() {}

    /** whether a mod is present; the answer is cached once the mod list exists. */
    public static boolean isModLoaded(final String modId) {
        // null and empty ids count as absent and are never cached.
        if (modId == null || modId.isEmpty()) {
            return false;
        }

        final Boolean cached = LOADED.get(modId);
        if (cached != null) {
            return cached;
        }

        final boolean loaded = lookup(modId);
        // answers from the early loading list are not stored, so a later call can still get the
        // full list's answer.
        if (ModList.get() != null) {
            LOADED.put(modId, loaded);
        }

        return loaded;
    }

    private static boolean lookup(final String modId) {
        try {
            final ModList list = ModList.get();
            if (list != null) {
                // any throw here drops through to the loading list instead of failing.
                return list.isLoaded(modId);
            }
        } catch (final Throwable ignored) {
            // fall back to the loading mod list
        }

        try {
            final LoadingModList loading = LoadingModList.get();
            // a mod counts as present when some mod file is registered under its id.
            return loading != null && loading.getModFileById(modId) != null;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public static Optional<String> modVersion(final String modId) {
        try {
            final ModList list = ModList.get();
            if (list != null) {
                // a mod missing from the full list gives an empty result without consulting the
                // loading list.
                return list.getModContainerById(modId)
                    .map(container -> container.getModInfo().getVersion().toString());
            }

            final LoadingModList loading = LoadingModList.get();
            if (loading != null) {
                final ModFileInfo file = loading.getModFileById(modId);
                if (file != null) {
                    // a file can hold several mods, so only the entry whose id matches exactly
                    // supplies the version.
                    for (final IModInfo info : file.getMods()) {
                        if (modId.equals(info.getModId())) {
                            return Optional.of(info.getVersion().toString());
                        }
                    }
                }
            }
        } catch (final Throwable ignored) {
        }

        return Optional.empty();
    }

    /** lowercased ids of every loaded mod. */
    public static List<String> loadedModIds() {
        final List<String> ids = new ArrayList<>();
        try {
            final ModList list = ModList.get();
            if (list != null) {
                // ids come in the list's load order; a failure partway through returns the ids
                // gathered so far.
                list.forEachModInOrder(container -> ids.add(container.getModId().toLowerCase(Locale.ROOT)));
                return ids;
            }

            final LoadingModList loading = LoadingModList.get();
            if (loading != null) {
                for (final ModFileInfo file : loading.getModFiles()) {
                    for (final IModInfo info : file.getMods()) {
                        ids.add(info.getModId().toLowerCase(Locale.ROOT));
                    }
                }
            }
        } catch (final Throwable ignored) {
        }

        return ids;
    }

    public static Path configDir() {
        try {
            return FMLPaths.CONFIGDIR.get();
        } catch (final Throwable ignored) {
            // falls back to a config folder inside the game directory.
            return gameDir().resolve("config");
        }
    }

    public static Path gameDir() {
        try {
            return FMLPaths.GAMEDIR.get();
        } catch (final Throwable ignored) {
            // the empty path made absolute is the process working directory.
            return Path.of("").toAbsolutePath();
        }
    }

    public static String minecraftVersion() {
        try {
            return FMLLoader.getCurrent().getVersionInfo().mcVersion();
        } catch (final Throwable ignored) {
            try {
                return SharedConstants.getCurrentVersion().name();
            } catch (final Throwable ignored2) {
                // returned only when both the loader and the game's own version lookup throw.
                return "26.1.2";
            }
        }
    }

    public static boolean isProduction() {
        try {
            return FMLLoader.getCurrent().isProduction();
        } catch (final Throwable ignored) {
            // a failed lookup counts as production.
            return true;
        }
    }

    /** the game's launch arguments. */
    public static String[] launchArguments() {
        // the first call fills the cache and later calls return the same array.
        String[] args = launchArguments;
        if (args != null) {
            return args;
        }

        final List<String> found = new ArrayList<>();
        try {
            // arguments() is empty when the platform cannot report them, which leads to the
            // fallback below.
            ProcessHandle.current().info().arguments().ifPresent(values -> found.addAll(List.of(values)));
        } catch (final Throwable ignored) {
        }

        if (found.isEmpty()) {
            final String command = System.getProperty("sun.java.command", "");
            // splitting on single spaces breaks arguments that contain spaces and yields blank
            // parts for runs of spaces; the blanks are skipped, so "Main  --demo" gives ["Main",
            // "--demo"].
            for (final String part : command.split(" ")) {
                if (!part.isBlank()) {
                    found.add(part);
                }
            }
        }

        args = found.toArray(String[]::new);
        launchArguments = args;
        return args;
    }
}
