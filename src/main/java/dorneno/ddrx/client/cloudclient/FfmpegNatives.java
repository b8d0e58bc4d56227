/*
 * Loads the FFmpeg native libraries through JavaCPP once, on a background daemon thread, and
 * exposes the outcome. librariesPresent looks up the JavaCV/FFmpeg classes without initialising
 * them and caches the answer; preload starts loading only when they exist, await blocks on the
 * same future, and failedPermanently reads its state. Before loading, prepareDirectLoading checks
 * the JavaCPP native resource: when its URL protocol is not jar, file or jrt, it copies the native
 * folders into a cache directory under the user's home and puts that directory first on
 * java.library.path. The shared future is created once under the class lock.
 */
package dorneno.ddrx.client.cloudclient;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.ffmpeg.global.swscale;
import org.bytedeco.javacpp.Loader;

import dorneno.ddrx.DorneNo;

public final class FfmpegNatives {
    /**
     * Null until start first runs; after that, the single future every caller shares, never
     * replaced. It is volatile so the unlocked fast path in start sees a fully published future.
     */
    private static volatile CompletableFuture<Void> loading;
    /**
     * Null means not checked yet; otherwise the cached result of the class lookup.
     */
    private static volatile Boolean librariesPresent;

    private FfmpegNatives() {
    }

    /**
     * Double-checked creation: a lock-free read first, then a second check under the class lock,
     * so only one loader thread is ever started.
     */
    private static CompletableFuture<Void> start() {
        CompletableFuture<Void> future = loading;
        if (future != null) {
            return future;
        }
        synchronized (FfmpegNatives.class) {
            if (loading != null) {
                return loading;
            }
            CompletableFuture<Void> f = new CompletableFuture<>();
            // Loads avutil, avcodec, avformat and swscale in that order, after the direct-loading
            // preparation. Any Throwable, including link errors, completes the future
            // exceptionally, and because the future is kept, failedPermanently stays true for the
            // rest of the process.
            Thread thread = new Thread(() -> {
                try {
                    prepareDirectLoading();
                    Loader.load(avutil.class);
                    Loader.load(avcodec.class);
                    Loader.load(avformat.class);
                    Loader.load(swscale.class);
                    f.complete(null);
                    DorneNo.LOGGER.info("[DorneNo] FFmpeg natives loaded");
                } catch (Throwable t) {
                    f.completeExceptionally(t);
                    DorneNo.LOGGER.error("[DorneNo] FFmpeg natives unavailable; the title video stays off", t);
                }
            }, "DorneNo-FFmpeg-Init");
            // A daemon thread, so an unfinished load does not keep the JVM alive at exit.
            thread.setDaemon(true);
            thread.start();
            // Assigned inside the lock, so a caller waiting on the lock finds this future instead
            // of starting a second thread.
            loading = f;
            return f;
        }
    }

    /**
     * Must run before the first Loader.load, because it changes the system properties that loading
     * reads. Any RuntimeException or LinkageError leaves JavaCPP's normal loading in place.
     */
    private static void prepareDirectLoading() {
        try {
            String platform = platform();
            ClassLoader loader = FfmpegNatives.class.getClassLoader();
            if (platform == null || loader == null) {
                return;
            }
            // System.mapLibraryName turns the base name into the platform file name, for example
            // libjnijavacpp.so on Linux or jnijavacpp.dll on Windows.
            URL probe = loader.getResource("org/bytedeco/javacpp/" + platform + "/" + System.mapLibraryName("jnijavacpp"));
            if (probe == null) {
                return;
            }
            // Bei jar-, file- oder jrt-Ressourcen bleibt es beim normalen JavaCPP-Laden.
            String protocol = probe.getProtocol();
            if (protocol.equals("jar") || protocol.equals("file") || protocol.equals("jrt")) {
                return;
            }

            // Each entry is a resource folder plus a marker file in it. copyNatives copies every
            // regular file in the marker's folder, so the whole platform folders of JavaCPP and
            // FFmpeg are copied.
            String[][] sources = {
                    {"org/bytedeco/javacpp/" + platform, System.mapLibraryName("jnijavacpp")},
                    {"org/bytedeco/ffmpeg/" + platform, System.mapLibraryName("jniavutil")}
            };
            // Zuerst der gemeinsame Ordner; schlägt das Kopieren fehl, ein eigener Unterordner pro Prozess.
            Path base = Path.of(System.getProperty("user.home"), ".javacpp", "cache", "dorneno-direct", platform);
            // For example ~/.javacpp/cache/dorneno-direct/linux-x86_64 first, then, if that copy
            // fails, its subfolder pid-<current pid>, so processes that cannot share the common
            // folder each get their own.
            Path target = copyNatives(loader, sources, base);
            if (target == null) {
                target = copyNatives(loader, sources, base.resolve("pid-" + ProcessHandle.current().pid()));
            }
            if (target == null) {
                return;
            }

            String path = System.getProperty("java.library.path", "");
            // Prepends the target, so an existing "/usr/lib" becomes "<target>:/usr/lib" on Unix.
            // The pathsFirst flag makes JavaCPP search these paths first.
            System.setProperty("java.library.path", target + (path.isEmpty() ? "" : File.pathSeparator + path));
            System.setProperty("org.bytedeco.javacpp.pathsFirst", "true");
            DorneNo.LOGGER.info("[DorneNo] FFmpeg natives load directly from {}", target);
        } catch (RuntimeException | LinkageError e) {
            DorneNo.LOGGER.warn("[DorneNo] Direct FFmpeg native loading unavailable, using the JavaCPP cache", e);
        }
    }

    /**
     * Returns dir when both folders were copied, or null when a marker resource is missing or any
     * I/O, URI or runtime error occurs. A copy counts as up to date when a regular file of the
     * same size already exists.
     */
    private static Path copyNatives(ClassLoader loader, String[][] sources, Path dir) {
        try {
            Files.createDirectories(dir);
            for (String[] source : sources) {
                URL url = loader.getResource(source[0] + "/" + source[1]);
                if (url == null) {
                    return null;
                }
                // Path.of(URI) needs a file-system provider for the URL's scheme; without one it
                // throws a RuntimeException, which the catch turns into null.
                Path folder = Path.of(url.toURI()).getParent();
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(file)) {
                            continue;
                        }
                        Path copy = dir.resolve(file.getFileName().toString());
                        long size = Files.size(file);
                        if (Files.isRegularFile(copy) && Files.size(copy) == size) {
                            continue;
                        }
                        // Written under a per-process temporary name first and then moved to the
                        // final name, so two processes copying at the same time never write into
                        // the same file.
                        Path temp = dir.resolve(copy.getFileName() + ".tmp" + ProcessHandle.current().pid());
                        Files.copy(file, temp, StandardCopyOption.REPLACE_EXISTING);
                        Files.move(temp, copy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            return dir;
        } catch (IOException | URISyntaxException | RuntimeException e) {
            DorneNo.LOGGER.debug("[DorneNo] Could not prepare FFmpeg natives in {}", dir, e);
            return null;
        }
    }

    /**
     * Maps the JVM's os.name and os.arch to JavaCPP platform names: amd64 or x86_64 to x86_64,
     * aarch64 or arm64 to arm64. For example, "Mac OS X" on aarch64 gives "macosx-arm64". Windows
     * is accepted only on x86_64, and any other system or CPU gives null.
     */
    private static String platform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String cpu = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64"
                : arch.equals("aarch64") || arch.equals("arm64") ? "arm64" : null;
        if (cpu == null) {
            return null;
        }
        if (os.startsWith("windows")) {
            return cpu.equals("x86_64") ? "windows-x86_64" : null;
        }
        if (os.startsWith("mac")) {
            return "macosx-" + cpu;
        }
        if (os.startsWith("linux")) {
            return "linux-" + cpu;
        }
        return null;
    }

    /**
     * Title video exists only with the optional DorneNo Video Support mod. Checks once whether its
     * JavaCV/FFmpeg classes are available and caches the result.
     */
    public static boolean librariesPresent() {
        // Read into a local variable once, so the check and the return use the same value.
        Boolean present = librariesPresent;
        if (present == null) {
            try {
                // initialize = false only tests that the classes can be found; their static
                // initialisers, and so native loading, do not run here.
                Class.forName("org.bytedeco.javacv.FFmpegFrameGrabber", false, FfmpegNatives.class.getClassLoader());
                Class.forName("org.bytedeco.ffmpeg.global.avutil", false, FfmpegNatives.class.getClassLoader());
                present = true;
            } catch (ClassNotFoundException | LinkageError e) {
                present = false;
                DorneNo.LOGGER.info("[DorneNo] Title video off: DorneNo Video Support is not installed");
            }
            librariesPresent = present;
        }
        return present;
    }

    /**
     * True, if FFmpeg could never load: no libraries available or once failed during Init.
     */
    public static boolean failedPermanently() {
        // True when the classes are missing, or when loading has finished with an error. False
        // while loading has not started or is still running.
        if (!librariesPresent()) {
            return true;
        }
        CompletableFuture<Void> f = loading;
        return f != null && f.isCompletedExceptionally();
    }

    /**
     * Starts the FFmpeg natives initialization on a background thread if the optional mod is present.
     */
    public static void preload() {
        // Without the optional classes no loader thread is started.
        if (librariesPresent()) {
            start();
        }
    }

    /**
     * Blocks until FFmpeg is initialized. Returns false if the waiting thread is interrupted and
     * throws an {@link IllegalStateException} if loading failed.
     */
    public static boolean await() {
        // Calls start itself, so await also begins loading when preload was never called. On
        // interrupt, the thread's interrupt flag is set again before returning false.
        try {
            start().get();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            throw new IllegalStateException("FFmpeg natives unavailable: " + e.getCause(), e.getCause());
        }
    }
}
