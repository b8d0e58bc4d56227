/*
 * Draws wordmark pieces from pre-rendered PNGs, one per part and pixel height, using metrics read
 * lazily from a JSON file. The JSON maps each part name to an object keyed by pixel height whose
 * arrays hold texture width, advance and an optional ink offset. pixelHeight picks a texture
 * height from the requested GUI height and the window's GUI scale, entry looks up its metrics, and
 * draw scales that texture back to GUI size. A load or draw error sets a sticky failed flag,
 * logged once, after which draw returns -1 so callers use the font.
 */
package dorneno.ddrx.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import dorneno.ddrx.DorneNo;

/** Wordmark glyph textures; on failure callers fall back to the Minecraft font. */
public final class WordmarkTextures {
  private static final String DIR = "textures/gui/brand/wordmark/";
  private static final Identifier META = DorneNo.id(DIR + "wordmark.json");
  // Texture heights in backend px; requested sizes are clamped into this range
  private static final int MIN_HEIGHT = 8;
  private static final int MAX_HEIGHT = 64;

  /**
   * Null until the first successful load; keyed by part, then pixel height, to {texture width,
   * advance, ink offset} in texture px.
   */
  private static Map<String, Map<Integer, float[]>> meta;
  private static boolean failed;

  private WordmarkTextures() {
  }

  public static boolean available() {
    return !failed && meta() != null;
  }

  private static Map<String, Map<Integer, float[]>> meta() {
    // Once failed is set, null comes back without reading the resource again.
    if (meta != null || failed) {
      return meta;
    }
    try {
      Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(META);
      if (res.isEmpty()) {
        fail(null, "missing " + META);
        return null;
      }
      Map<String, Map<Integer, float[]>> m = new HashMap<>();
      try (Reader r = res.get().openAsReader()) {
        JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
        for (Map.Entry<String, JsonElement> part : root.entrySet()) {
          Map<Integer, float[]> heights = new HashMap<>();
          for (Map.Entry<String, JsonElement> h : part.getValue().getAsJsonObject().entrySet()) {
            JsonArray a = h.getValue().getAsJsonArray();
            float lsb = a.size() > 2 ? a.get(2).getAsFloat() : 0f; // x-offset of the ink
            // A bad height key or a non-array value throws and lands in the catch below, which
            // marks the whole wordmark as failed.
            heights.put(Integer.parseInt(h.getKey()), new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), lsb});
          }
          m.put(part.getKey(), heights);
        }
      }
      meta = m;
      return meta;
    } catch (Exception | LinkageError e) {
      fail(e, "unreadable " + META);
      return null;
    }
  }

  private static int pixelHeight(float bandGui) {
    double gui;
    try {
      // If the window is not available yet a scale of 2 is assumed; scales below 1 count as 1.
      gui = Minecraft.getInstance().getWindow().getGuiScale();
    } catch (RuntimeException e) {
      gui = 2.0;
    }
    // For bandGui 9 at scale 3 this is 27; results are clamped to 8..64, and entry then needs that
    // exact height in the JSON or the part counts as missing.
    int want = (int) Math.round(bandGui * Math.max(1.0, gui));
    return Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, want));
  }

  /** Advance width in GUI px at the height the wordmark would draw with {@code bandGui}. */
  public static float advance(String part, float bandGui) {
    float[] gm = entry(part, pixelHeight(bandGui));
    // Converts texture px to GUI px: advance 54 at pixel height 27 with bandGui 9 gives 54 * 9 /
    // 27 = 18; -1 means no metrics.
    return gm == null ? -1f : gm[1] * bandGui / pixelHeight(bandGui);
  }

  private static float[] entry(String part, int px) {
    Map<String, Map<Integer, float[]>> all = meta();
    if (all == null) {
      return null;
    }
    Map<Integer, float[]> heights = all.get(part);
    return heights == null ? null : heights.get(px);
  }

  /** Draws the {@code part} wordmark with its top at {@code y}; height tracks {@code bandGui}. */
  public static float draw(GuiGraphicsExtractor gfx, String part, float x, float y, float bandGui, int argb,
                           boolean shadow) {
    return draw(gfx, part, "", x, y, bandGui, argb, shadow);
  }

  /** As {@link #draw}; {@code variant} is a texture-name suffix. */
  public static float draw(GuiGraphicsExtractor gfx, String part, String variant, float x, float y, float bandGui,
                           int argb, boolean shadow) {
    if (failed) {
      return -1f;
    }
    int ph = pixelHeight(bandGui);
    float[] gm = entry(part, ph);
    if (gm == null) {
      return -1f;
    }
    int pw = Math.round(gm[0]);
    // For part "logo", no variant and height 27 the path is
    // textures/gui/brand/wordmark/logo_27.png, resolved through DorneNo.id.
    Identifier tex = DorneNo.id(DIR + part + variant + "_" + ph + ".png");
    float s = bandGui / ph;
    float penX = x - gm[2] * s; // shift by the offset so the ink's left edge sits at x
    try {
      if (shadow) {
        // Both shadow passes are black with 30% and 22% of the main alpha, offset down by half a
        // pixel and one pixel; alpha 255 gives 77 and 56.
        int dk = Math.round((argb >>> 24) * 0.30f) << 24;
        int sh = Math.round((argb >>> 24) * 0.22f) << 24;
        blit(gfx, tex, penX, y + 0.5f, s, pw, ph, dk);
        blit(gfx, tex, penX + 0.5f, y + 1f, s, pw, ph, sh);
      }
      blit(gfx, tex, penX, y, s, pw, ph, argb);
      // Returns the advance in GUI px so callers can place the next piece after it.
      return gm[1] * s;
    } catch (RuntimeException | LinkageError e) {
      fail(e, "draw failed for " + tex);
      return -1f;
    }
  }

  /** Blits a pw x ph texture at s magnification via the pose matrix, keeping blit coords integer. */
  private static void blit(GuiGraphicsExtractor gfx, Identifier tex, float x, float y, float s, int pw, int ph, int color) {
    // Popping in finally keeps the translate and scale from leaking into later draws if the blit
    // throws.
    gfx.pose().pushMatrix();
    try {
      gfx.pose().translate(x, y);
      gfx.pose().scale(s, s);
      gfx.blit(RenderPipelines.GUI_TEXTURED, tex, 0, 0, 0f, 0f, pw, ph, pw, ph, pw, ph, color);
    } finally {
      gfx.pose().popMatrix();
    }
  }

  private static void fail(Throwable e, String why) {
    // Only the first failure is logged; later calls return without a second warning.
    if (failed) {
      return;
    }
    failed = true;
    if (e == null) {
      DorneNo.LOGGER.warn("[DorneNo] Wordmark textures unavailable ({}); using the Minecraft font", why);
    } else {
      DorneNo.LOGGER.warn("[DorneNo] Wordmark textures unavailable ({}); using the Minecraft font", why, e);
    }
  }
}
