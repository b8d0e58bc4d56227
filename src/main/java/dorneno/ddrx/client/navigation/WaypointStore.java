/*
 * Keeps the waypoint list for the world or server the client is in and mirrors it to a JSON file
 * named by a SHA-256 hash of that scope. updateScope works out the scope key; on a new key it
 * clears the list, stops navigation and loads the file, skipping invalid entries. put and remove
 * change the in-memory list and then save, which writes a temporary file and moves it over the
 * real one. If the save fails, the list goes back to its earlier contents. available and status
 * tell callers whether edits are allowed and why not.
 */
package dorneno.ddrx.client.navigation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.storage.LevelResource;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.platform.Platform;

/** Persists waypoints per local world or server in a JSON file. */
public final class WaypointStore {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Capped at 2000 entries on load, and by put for new ids.
   */
  private static final List<Waypoint> entries = new ArrayList<>();
  private static Object lastLevel;
  private static String scope;
  private static Path file;
  /**
   * Empty means no error to report.
   */
  private static String error = "";
  /**
   * Set only after a load succeeds, so a failed load keeps the file on disk untouched by later
   * saves.
   */
  private static boolean writable;

  private WaypointStore() {
  }

  public static String dimension() {
    ClientLevel level = Minecraft.getInstance().level;
    // With no level loaded, the overworld id is the default.
    return level == null
        ? "minecraft:overworld"
        : level.dimension().identifier().toString();
  }

  /** Select storage from the current local world / remote address and load it. */
  public static void updateScope() {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == lastLevel) {
      return;
    }
    lastLevel = mc.level;
    String next = null;
    if (mc.level != null) {
      if (mc.getSingleplayerServer() != null) {
        // Singleplayer scopes use the normalised absolute world folder and multiplayer scopes the
        // trimmed, lowercased server address; with neither, the scope is null.
        next = "world:"
            + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath()
            .normalize();
      } else if (mc.getCurrentServer() != null) {
        next = "server:" + mc.getCurrentServer().ip.trim().toLowerCase(Locale.ROOT);
      }
    }
    // A new level object with the same scope, such as a dimension change, keeps the loaded list.
    if (Objects.equals(scope, next)) {
      return;
    }
    scope = next;
    entries.clear();
    file = null;
    error = "";
    writable = false;
    NavigationState.stop();
    if (scope == null) {
      return;
    }
    try {
      // The hash turns any path or address into a fixed hex file name.
      String hash = HexFormat.of()
          .formatHex(
              MessageDigest.getInstance("SHA-256")
                  .digest(scope.getBytes(StandardCharsets.UTF_8)));
      file = Platform.configDir().resolve("dorneno/waypoints").resolve(hash + ".json");
      if (Files.exists(file)) {
        // Oversized files are refused through the catch below, which leaves writable false.
        if (Files.size(file) > 2_000_000L) {
          throw new IllegalStateException("Waypoint file exceeds size limit");
        }
        Waypoint[] loaded = GSON.fromJson(Files.readString(file), Waypoint[].class);
        if (loaded != null) {
          for (Waypoint w : loaded) {
            // Invalid entries are skipped one by one, and entries past 2000 are dropped without
            // failing the load.
            if (valid(w) && entries.size() < 2000) {
              entries.add(w);
            }
          }
        }
      }
      writable = true;
    } catch (Exception e) {
      error = "Waypoints could not be loaded; file preserved.";
      DorneNo.LOGGER.error(error, e);
    }
  }

  public static boolean available() {
    return scope != null && writable;
  }

  public static String status() {
    return !error.isEmpty() ? error : (scope == null ? "Join a world or server first." : "");
  }

  public static List<Waypoint> all() {
    // Returns a snapshot, so callers cannot change the stored list.
    return List.copyOf(entries);
  }

  public static List<Waypoint> currentDimension() {
    String d = dimension();
    return entries.stream().filter(w -> w.enabled && d.equals(w.dimension)).toList();
  }

  public static boolean valid(Waypoint w) {
    return w != null
        && w.id != null
        && w.name != null
        && !w.name.isBlank()
        && w.name.length() <= 64
        && w.dimension != null
        && w.dimension.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")
        && Double.isFinite(w.x)
        && Double.isFinite(w.y)
        && Double.isFinite(w.z)
        && Math.abs(w.x) <= 30_000_000D
        && Math.abs(w.z) <= 30_000_000D
        && Math.abs(w.y) <= 30_000_000D;
  }

  public static boolean put(Waypoint w) {
    // && binds tighter than ||, so a full list only rejects new ids; replacing an existing id
    // still works at 2000.
    if (!available() || !valid(w) || entries.size() >= 2000
        && entries.stream().noneMatch(e -> e.id.equals(w.id))) {
      return false;
    }
    // Snapshot for rollback if the save fails.
    List<Waypoint> before = new ArrayList<>(entries);
    entries.removeIf(e -> e.id.equals(w.id));
    entries.add(w.copy());
    if (save()) return true;
    entries.clear();
    entries.addAll(before);
    return false;
  }

  public static void remove(String id) {
    if (!available()) {
      return;
    }
    List<Waypoint> before = new ArrayList<>(entries);
    entries.removeIf(w -> w.id.equals(id));
    if (!save()) {
      entries.clear();
      entries.addAll(before);
    }
  }

  private static boolean save() {
    try {
      Files.createDirectories(file.getParent());
      // Writing to a sibling temp file and then moving it means a failed write leaves the previous
      // file in place.
      Path temp = file.resolveSibling(file.getFileName() + ".tmp");
      Files.writeString(temp, GSON.toJson(entries), StandardCharsets.UTF_8);
      try {
        Files.move(
            temp,
            file,
            StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException e) {
        // Falls back to a plain replacing move where the file system cannot move atomically.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
      }
      error = "";
      return true;
    } catch (Exception e) {
      error = "Waypoints could not be saved.";
      DorneNo.LOGGER.error(error, e);
      return false;
    }
  }
}
