/*
 * Checks that once the launcher bridge names a playable clip, the title screen's background draws
 * the mod's dynamic video texture, and that the panorama returns after the clip file is deleted.
 * The test records a real MPEG-4 file under the game folder's wind directory and passes its path
 * through a transfer JSON. It then reads back which textures the background blitted. VIDEO is the
 * one path shared by the recorder, the transfer JSON and the cleanup.
 */
package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.platform.Platform;

/** The launcher's title video is drawn instead of the panorama, which comes back when the file is gone. */
class TitleVideoBackgroundTest {
    /**
     * Resolved once against Platform.gameDir(); the test records the clip here before it hands
     * this path to the bridge.
     */
    private static final Path VIDEO = Platform.gameDir().resolve("wind/title.mp4");

    @AfterEach
    void restore() throws Exception {
        // Runs after every test, including a failed one. deleteIfExists tolerates a file the test
        // body already removed, so a failure between recording and deletion does not leave a clip
        // behind for later tests.
        LauncherGame.cleanUp();
        Files.deleteIfExists(VIDEO);
    }

    private static String transferWithVideo(final Path video) {
        // Builds the transfer JSON by hand with an empty language. Each backslash is doubled so a
        // Windows path stays a valid JSON string: C:\g\wind\title.mp4 becomes
        // C:\\g\\wind\\title.mp4 inside the quotes.
        return "{\"language\":\"\",\"background_video_path\":\"" + video.toString().replace("\\", "\\\\") + "\"}";
    }

    /** The textures the title screen's background drew. */
    private static List<String> backgroundBlits() {
        final List<String> textures = new ArrayList<>();
        // A 640 by 360 graphics target whose blit records the texture identifier and draws
        // nothing. Only this blit overload is captured, so anything the background draws through
        // other calls is not in the list.
        final GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(640, 360) {
            @Override
            public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u,
                             final float v, final int width, final int height, final int uWidth, final int vHeight,
                             final int textureWidth, final int textureHeight) {
                textures.add(texture.toString());
            }
        };
        // Extracts the current screen's background into the recorder. Each call returns a fresh
        // list, which lets tickUntil poll this method.
        Minecraft.getInstance().gui.screen().extractBackground(gfx, 0, 0, 0.0f);
        return textures;
    }

    /** A tiny MPEG-4 clip of 10 grey frames, made with JavaCV's recorder. */
    private static void recordClip() throws Exception {
        // The folder is created first, because it may not exist yet when the recorder opens the
        // file.
        Files.createDirectories(VIDEO.getParent());
        // The try-with-resources closes the recorder before the method returns, so the clip is
        // complete when its path is handed over. At 64 by 36, MPEG-4 and 10 frames per second, the
        // clip is one second long with 10 frames.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(VIDEO.toFile(), 64, 36)) {
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFrameRate(10);
            recorder.start();
            // One three-channel unsigned-byte frame is reused, and every byte is overwritten
            // before each record call.
            final Frame frame = new Frame(64, 36, Frame.DEPTH_UBYTE, 3);
            for (int i = 0; i < 10; i++) {
                final ByteBuffer pixels = (ByteBuffer) frame.image[0];
                for (int b = 0; b < pixels.capacity(); b++) {
                    // All channels get the same value, so each frame is one flat grey. Frame 0 is
                    // 0 and frame 9 is 9 * 20 = 180; the cast stores 180 as -76, and the unsigned
                    // depth reads it back as 180.
                    pixels.put(b, (byte) (i * 20));
                }
                recorder.record(frame);
            }
        }
    }

    @Test
    void aClipIsDrawnInsteadOfThePanoramaUntilItsFileIsGone() throws Exception {
        // The title screen comes first, so the background that is read is the title screen's.
        LauncherGame.titleScreen();
        recordClip();
        LauncherGame.bridgeOn(transferWithVideo(VIDEO));
        // Polls rather than asserting at once: tickUntil advances the game until the video texture
        // is among the background's blits.
        tickUntil("the video drawn", () -> backgroundBlits().contains("dorneno:dynamic/cloudclient_title_video"));
        assertTrue(TitleVideoBackground.wasDrawnThisPass());
        assertTrue(TitleVideoBackground.isReadyForLoadingComplete());

        Files.delete(VIDEO);
        // Deleting the file is the only trigger. The checks below are expected to change only
        // after the bridge's path has become null.
        tickUntil("no video path", () -> CloudClientBridge.backgroundVideoPath() == null);
        assertFalse(TitleVideoBackground.shouldShowOn(Minecraft.getInstance().gui.screen()));
        assertFalse(backgroundBlits().contains("dorneno:dynamic/cloudclient_title_video"));
    }
}
