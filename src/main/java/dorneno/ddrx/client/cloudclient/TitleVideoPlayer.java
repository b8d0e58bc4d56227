/*
 * Plays a video file as a looping, cover-fit screen background by splitting work between a daemon
 * decoder thread and the render thread. The decoder opens the file with FFmpeg, reopens it scaled
 * down if it is too wide, then grabs frames, converts their bytes into a NativeImage and hands
 * each one over through a single-slot pending reference. The render thread calls
 * extractRenderState or pumpUpload, which takes that frame, copies it into a DynamicTexture under
 * one fixed id and blits it. Whoever takes a frame from the slot closes its image, and close()
 * stops the decoder and disposes of the texture on the client thread.
 */
package dorneno.ddrx.client.cloudclient;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.UiScissor;

/**
 * Streams a local video file as the title-screen background. Decoding runs on a background thread; texture upload
 * and drawing happen on the caller's thread.
 */
public final class TitleVideoPlayer implements AutoCloseable {
  /**
   * Single fixed id, so only one video texture is registered at a time; a size change releases it
   * and registers the replacement under the same id.
   */
  private static final Identifier TEXTURE_ID = DorneNo.id("dynamic/cloudclient_title_video");

  /** Caps decoded frame width to keep CPU copy/convert cheap. */
  private static final int MAX_DECODE_WIDTH = 1280;

  private final Path videoPath;
  private final AtomicBoolean running = new AtomicBoolean(true);
  /**
   * While set, the decoder stops grabbing and throws away any waiting frame, so playback resumes
   * from the same file position.
   */
  private final AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * One-frame handoff from decoder to render thread; the image inside a RawFrame belongs to
   * whichever side removes it from this slot, and that side must close it.
   */
  private final AtomicReference<RawFrame> pending = new AtomicReference<>();
  private final Thread decoderThread;

  private DynamicTexture texture;
  private int textureWidth;
  private int textureHeight;
  /**
   * Volatile because the decoder thread sets it while the render thread reads it; nothing here
   * clears it, so after a failure no frame is uploaded or drawn again.
   */
  private volatile boolean failed;
  /** Reused across frames; never accessed off the decode thread. */
  private byte[] decodeScratch;

  /**
   * The thread is a daemon, so an unclosed player does not keep the JVM alive; it blocks in
   * FfmpegNatives.await() before touching FFmpeg.
   */
  public TitleVideoPlayer(Path videoPath) {
    this.videoPath = videoPath;
    FfmpegNatives.preload();
    this.decoderThread = new Thread(this::decodeLoop, "DorneNo-TitleVideo");
    this.decoderThread.setDaemon(true);
    this.decoderThread.start();
  }

  public Path path() {
    return this.videoPath;
  }

  public boolean isFailed() {
    return this.failed;
  }

  public boolean hasTexture() {
    return this.texture != null && this.textureWidth > 0 && this.textureHeight > 0 && !this.failed;
  }

  public void setPaused(boolean paused) {
    this.paused.set(paused);
  }

  public boolean isPaused() {
    return this.paused.get();
  }

  /** Uploads a decoded frame if one is waiting. */
  public void pumpUpload() {
    if (this.failed) {
      return;
    }
    // getAndSet(null) takes the frame and empties the slot in one step, so the decoder can publish
    // the next frame.
    RawFrame next = this.pending.getAndSet(null);
    if (next != null) {
      this.upload(next);
    }
  }

  /** Blits the video cover-fit to {@code screenWidth x screenHeight}. Returns false if no frame is ready yet. */
  public boolean extractRenderState(GuiGraphicsExtractor gfx, int screenWidth, int screenHeight) {
    if (this.failed) {
      return false;
    }
    this.pumpUpload();
    if (!this.hasTexture()) {
      return false;
    }
    this.drawCover(gfx, screenWidth, screenHeight);
    return true;
  }

  /**
   * Fills the whole screen while keeping the aspect ratio, centring the overflow on one axis.
   * Example: a 1280x720 texture (aspect 1.78) on a 1000x500 screen (aspect 2.0) takes the first
   * branch: drawW 1000, drawH round(562.5) = 563, drawY (500 - 563) / 2 = -31, so about 31 pixels
   * are cut at top and bottom.
   */
  private void drawCover(GuiGraphicsExtractor gfx, int screenWidth, int screenHeight) {
    float videoAspect = (float) this.textureWidth / this.textureHeight;
    float screenAspect = (float) screenWidth / screenHeight;
    int drawW;
    int drawH;
    int drawX;
    int drawY;
    if (screenAspect > videoAspect) {
      drawW = screenWidth;
      drawH = Math.max(1, Math.round(screenWidth / videoAspect));
      drawX = 0;
      drawY = (screenHeight - drawH) / 2;
    } else {
      drawH = screenHeight;
      drawW = Math.max(1, Math.round(screenHeight * videoAspect));
      drawY = 0;
      drawX = (screenWidth - drawW) / 2;
    }
    // The scissor clips the oversized blit to the screen rectangle and is turned off straight
    // after, so later GUI drawing is not clipped.
    UiScissor.enable(gfx, 0, 0, screenWidth, screenHeight);
    gfx.blit(
        RenderPipelines.GUI_TEXTURED,
        TEXTURE_ID,
        drawX, drawY,
        0.0F, 0.0F,
        drawW, drawH,
        this.textureWidth, this.textureHeight,
        this.textureWidth, this.textureHeight);
    gfx.disableScissor();
  }

  /**
   * On the first frame or a size change it copies the frame into a new NativeImage and registers a
   * new DynamicTexture; otherwise it copies into the existing pixel buffer and re-uploads. The
   * incoming image is closed in the finally block on every path, which is why the texture gets its
   * own copy.
   */
  private void upload(RawFrame frame) {
    Minecraft client = Minecraft.getInstance();
    if (client == null) {
      frame.image.close();
      return;
    }
    try {
      if (this.texture == null || this.textureWidth != frame.width || this.textureHeight != frame.height) {
        if (this.texture != null) {
          client.getTextureManager().release(TEXTURE_ID);
          this.texture = null;
        }
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, frame.width, frame.height, false);
        image.copyFrom(frame.image);
        this.texture = new DynamicTexture(() -> "DorneNo CloudClient title video", image);
        client.getTextureManager().register(TEXTURE_ID, this.texture);
        this.textureWidth = frame.width;
        this.textureHeight = frame.height;
        return;
      }
      // If getPixels() returns null this frame is skipped, but its image is still closed in
      // finally.
      NativeImage image = this.texture.getPixels();
      if (image != null) {
        image.copyFrom(frame.image);
        this.texture.upload();
      }
    } catch (Exception e) {
      DorneNo.LOGGER.error("[DorneNo] Failed to upload title video frame", e);
      this.failed = true;
    } finally {
      frame.image.close();
    }
  }

  /** Writes packed BGR bytes into {@code image} as opaque pixels. */
  private static void writeAbgr(NativeImage image, int width, int height, byte[] rgb) {
    int i = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int b = rgb[i++] & 0xFF;
        int g = rgb[i++] & 0xFF;
        int r = rgb[i++] & 0xFF;
        image.setPixel(x, y, 0xFF000000 | (r << 16) | (g << 8) | b);
      }
    }
  }

  /**
   * Loops grabbing, converting and publishing frames until running is cleared; an unexpected error
   * marks the player failed, and the finally block frees the pending frame and the grabber.
   */
  private void decodeLoop() {
    FFmpegFrameGrabber grabber = null;
    try {
      if (!FfmpegNatives.await() || !this.running.get()) {
        return;
      }
      grabber = new FFmpegFrameGrabber(this.videoPath.toFile());
      grabber.setPixelFormat(3); // packed BGR, 3 bytes per pixel
      grabber.setAudioChannels(0);
      grabber.start();

      int srcW = grabber.getImageWidth();
      int srcH = grabber.getImageHeight();
      // The size is only known after start(), hence the stop, release and second open with an
      // explicit output size. Example: 1920x1080 gives scaledH = round(1080 * 1280 / 1920) = 720.
      if (srcW > MAX_DECODE_WIDTH && srcW > 0 && srcH > 0) {
        int scaledH = Math.max(1, (int) Math.round(srcH * ((double) MAX_DECODE_WIDTH / srcW)));
        grabber.stop();
        grabber.release();
        grabber = new FFmpegFrameGrabber(this.videoPath.toFile());
        grabber.setPixelFormat(3);
        grabber.setAudioChannels(0);
        grabber.setImageWidth(MAX_DECODE_WIDTH);
        grabber.setImageHeight(scaledH);
        grabber.start();
      }

      // Rates that are NaN or at most 1 fps fall back to 30, giving an interval of 33,333,333 ns.
      double frameRate = grabber.getFrameRate();
      if (frameRate <= 1.0 || Double.isNaN(frameRate)) {
        frameRate = 30.0;
      }
      long frameIntervalNs = (long) (1_000_000_000.0 / frameRate);

      DorneNo.LOGGER.info(
          "[DorneNo] Title video decoder started: {} ({}x{} @ {} fps)",
          this.videoPath,
          grabber.getImageWidth(),
          grabber.getImageHeight(),
          frameRate);

      while (this.running.get()) {
        if (this.paused.get()) {
          this.discardPending();
          Thread.sleep(50L);
          continue;
        }
        long started = System.nanoTime();
        Frame frame = grabber.grabImage();
        // A null frame marks the end of the stream; seeking to timestamp 0 makes the video loop.
        if (frame == null) {
          grabber.setTimestamp(0L);
          continue;
        }
        if (frame.image == null || frame.image.length == 0 || !(frame.image[0] instanceof ByteBuffer buffer)) {
          continue;
        }
        // Drop the frame instead of copying if the renderer hasn't consumed the last one yet.
        if (this.pending.get() != null) {
          // Still paces to the frame rate so a slow renderer does not make the decoder spin.
          long elapsedBusy = System.nanoTime() - started;
          long sleepBusy = frameIntervalNs - elapsedBusy;
          if (sleepBusy > 1_000_000L) {
            Thread.sleep(sleepBusy / 1_000_000L, (int) (sleepBusy % 1_000_000L));
          }
          continue;
        }
        int width = frame.imageWidth;
        int height = frame.imageHeight;
        // Rows may be padded; only width * 3 bytes of each row are kept. Example: width 1279 with
        // stride 3840 keeps 3837 bytes per row.
        int stride = frame.imageStride > 0 ? frame.imageStride : width * 3;
        int needed = width * height * 3;
        if (this.decodeScratch == null || this.decodeScratch.length != needed) {
          this.decodeScratch = new byte[needed];
        }
        buffer.position(0);
        if (stride == width * 3) {
          buffer.get(this.decodeScratch);
        } else {
          byte[] row = new byte[stride];
          int dst = 0;
          for (int y = 0; y < height; y++) {
            buffer.get(row);
            System.arraycopy(row, 0, this.decodeScratch, dst, width * 3);
            dst += width * 3;
          }
        }
        NativeImage decoded = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        try {
          writeAbgr(decoded, width, height, this.decodeScratch);
          // Any frame still in the slot is replaced, and its image is closed here because nothing
          // else can reach it any more.
          RawFrame previous = this.pending.getAndSet(new RawFrame(width, height, decoded));
          if (previous != null) {
            previous.image.close();
          }
        } catch (Throwable error) {
          decoded.close();
          throw error;
        }

        // close() may have run while this frame was built; discarding here keeps its image from
        // being left in the slot.
        if (!this.running.get()) {
          this.discardPending();
          break;
        }

        // Sleeps out the rest of the interval, split into whole milliseconds and a nanosecond
        // remainder; at 24 fps (41,666,666 ns) a 10 ms decode sleeps about 31.7 ms.
        long elapsed = System.nanoTime() - started;
        long sleepNs = frameIntervalNs - elapsed;
        if (sleepNs > 1_000_000L) {
          Thread.sleep(sleepNs / 1_000_000L, (int) (sleepNs % 1_000_000L));
        }
      }
    } catch (Throwable t) {
      // An interrupt after close() is normal shutdown and is neither logged nor treated as
      // failure.
      if (!this.running.get() && t instanceof InterruptedException) {
        return;
      }
      this.failed = true;
      DorneNo.LOGGER.error("[DorneNo] Title video decoder failed for {}", this.videoPath, t);
    } finally {
      this.discardPending();
      if (grabber != null) {
        try {
          grabber.stop();
        } catch (Exception ignored) {} // NOPMD
        try {
          grabber.release();
        } catch (Exception ignored) {} // NOPMD
      }
    }
  }

  /**
   * The interrupt wakes the decoder from any sleep. The texture is disposed on the client thread:
   * released through the manager if it still maps the id to this texture, otherwise closed
   * directly.
   */
  @Override
  public void close() {
    this.running.set(false);
    this.decoderThread.interrupt();
    Minecraft client = Minecraft.getInstance();
    DynamicTexture previous = this.texture;
    this.texture = null;
    if (client != null && previous != null) {
      client.execute(() -> {
        if (client.getTextureManager().getTexture(TEXTURE_ID) == previous) {
          client.getTextureManager().release(TEXTURE_ID);
        } else {
          previous.close();
        }
      });
    }
    this.discardPending();
  }

  private void discardPending() {
    RawFrame frame = this.pending.getAndSet(null);
    if (frame != null) {
      frame.image.close();
    }
  }

  private record RawFrame(int width, int height, NativeImage image) {}
}
