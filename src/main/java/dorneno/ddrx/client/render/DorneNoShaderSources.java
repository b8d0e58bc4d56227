package dorneno.ddrx.client.render;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import dorneno.ddrx.DorneNo;

/**
 * Read-only access to the DorneNo shader sources.
 *
 * <p>Resolves through whatever {@link ResourceManager} the game has active when
 * {@link #current()} runs, so resource-pack overrides apply. File location
 * contract: {@code shaders/<path>.vsh} and {@code shaders/<path>.fsh}, relative
 * to the program id.
 */
public final class DorneNoShaderSources {
    private static final Identifier PROBE_VERTEX = DorneNo.id("core/blit_fullscreen");

    private DorneNoShaderSources() {
    }

    /**
     * True once the DorneNo shader sources are reachable, probed through the
     * fullscreen blit vertex shader.
     */
    public static boolean isReady() {
        Source source = current();

        // The probe is read a second time here even though current() already checked it, so
        // readiness reflects the resource manager at this moment.
        return source != null && source.get(PROBE_VERTEX, ShaderType.VERTEX) != null;
    }

    /// Returns a source backed by the game's current ResourceManager, or null
    /// when there is none or the probe shader cannot be read from it.
    public static Source current() {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft == null) {
            return null;
        }

        ResourceManager resources = minecraft.getResourceManager();

        if (resources == null) {
            return null;
        }

        Source fromPack = fromResourceManager(resources);

        // A manager that cannot serve the fullscreen blit vertex shader counts as no source at
        // all, so callers never get a Source that fails on the first lookup.
        return fromPack.get(PROBE_VERTEX, ShaderType.VERTEX) == null ? null : fromPack;
    }

    /**
     * Adapts a {@link ResourceManager} to the {@link Source} contract,
     * resolving {@code shaders/<id>.vsh} / {@code .fsh}.
     */
    public static Source fromResourceManager(ResourceManager resources) {
        // The lambda holds this manager, so a Source keeps reading from it even after the game
        // swaps in a new one; call current() again after a reload.
        return (id, type) -> readShaderFile(resources, id, type);
    }

    private static String readShaderFile(ResourceManager resources, Identifier programId, ShaderType type) {
        if (resources == null || programId == null || type == null) {
            return null;
        }

        // Example: program id dorneno:core/blit_fullscreen with VERTEX resolves to
        // dorneno:shaders/core/blit_fullscreen.vsh.
        Identifier fileId = Identifier.fromNamespaceAndPath(
            programId.getNamespace(),
            "shaders/" + programId.getPath() + extension(type)
        );

        Optional<Resource> resource = resources.getResource(fileId);

        if (resource.isEmpty()) {
            return null;
        }

        // Read failures are logged and turned into null, so a broken pack file looks the same to
        // callers as a missing one.
        try (InputStream in = resource.get().open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read shader {} ({})", fileId, type, e);
            return null;
        }
    }

    private static String extension(ShaderType type) {
        // Every type other than VERTEX maps to .fsh.
        return type == ShaderType.VERTEX ? ".vsh" : ".fsh";
    }

    @FunctionalInterface
    public interface Source {
        /**
         * Returns the GLSL source for {@code id}/{@code type}, or {@code null}
         * when unavailable.
         */
        String get(Identifier id, ShaderType type);
    }
}
