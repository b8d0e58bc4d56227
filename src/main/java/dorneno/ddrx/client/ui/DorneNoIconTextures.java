/*
 * Draws GUI icons in one caller-chosen colour by making a white copy of each source PNG that keeps
 * only its transparency, registering that copy as a dynamic texture and blitting it with the
 * colour as tint. drawTinted asks tintMask, which serves masks from a static cache keyed by source
 * id or builds one through buildTintMask; only successful builds are cached, so a missing icon is
 * looked up again on every call.
 */
package dorneno.ddrx.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import dorneno.ddrx.DorneNo;

final class DorneNoIconTextures {
  private record TintMask(Identifier textureId, int width, int height) {
  }

  private static final Map<Identifier, TintMask> CACHE = new HashMap<>();

  private DorneNoIconTextures() {
  }

  /**
   * Returns false when no mask can be made so the caller can draw something else; on success the
   * whole texture is scaled into a size-by-size square.
   */
  static boolean drawTinted(GuiGraphicsExtractor gfx, Identifier source, int x, int y, int size, int color) {
    Optional<TintMask> mask = tintMask(source);
    if (mask.isEmpty()) {
      return false;
    }

    TintMask tint = mask.get();
    gfx.blit(RenderPipelines.GUI_TEXTURED, tint.textureId(), x, y, 0.0F, 0.0F,
        size, size, tint.width(), tint.height(), tint.width(), tint.height(), color);
    return true;
  }

  private static Optional<TintMask> tintMask(Identifier source) {
    TintMask cached = CACHE.get(source);
    if (cached != null) {
      return Optional.of(cached);
    }

    Optional<TintMask> built = buildTintMask(source);
    built.ifPresent(mask -> CACHE.put(source, mask));
    return built;
  }

  private static Optional<TintMask> buildTintMask(Identifier source) {
    Minecraft mc = Minecraft.getInstance();
    Optional<Resource> resource = mc.getResourceManager().getResource(source);
    if (resource.isEmpty()) {
      return Optional.empty();
    }

    try (InputStream stream = resource.get().open();
         NativeImage original = NativeImage.read(stream)) {
      // Keeps the top byte of each pixel (alpha in NativeImage's packed layout) and sets the other
      // three bytes to 0xFF, so every pixel is white and the blit colour alone decides the hue.
      NativeImage whiteMask = original.mappedCopy(pixel -> (pixel & 0xFFFFFF00) | 0xFFFFFF);
      DynamicTexture dynamic = null;
      try {
        Identifier dynamicId = dynamicId(source);
        dynamic = new DynamicTexture(() -> "DorneNo icon " + source, whiteMask);
        mc.getTextureManager().register(dynamicId, dynamic);
        return Optional.of(new TintMask(dynamicId, whiteMask.getWidth(), whiteMask.getHeight()));
      } catch (RuntimeException error) {
        if (dynamic != null) {
          dynamic.close();
        } else {
          whiteMask.close();
        }
        throw error;
      }
    } catch (IOException | RuntimeException error) {
      DorneNo.LOGGER.warn("[DorneNo] Failed to load icon texture {}", source, error);
      return Optional.empty();
    }
  }

  private static Identifier dynamicId(Identifier source) {
    // For example minecraft:textures/item/apple.png gives the path
    // dynamic/icons/minecraft/textures/item/apple; every ".png" in the path is removed.
    return DorneNo.id("dynamic/icons/" + source.getNamespace() + "/" + source.getPath().replace(".png", ""));
  }
}
