package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.platform.Platform;

/**
 * The launcher's title video. The stand-in has no FFmpeg natives, so only the fallbacks run: a video that
 * cannot be shown leaves the vanilla panorama and never holds the loading screen.
 */
class TitleVideoBackgroundTest {
    @AfterEach
    void restore() {
        LauncherGame.cleanUp();
    }

    private static String transferWithVideo(final Path video) {
        return "{\"language\":\"\",\"background_video_path\":\"" + video.toString().replace("\\", "\\\\") + "\"}";
    }

    /** The textures the title screen's background drew. */
    private static List<String> backgroundBlits() {
        final List<String> textures = new ArrayList<>();
        final GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(640, 360) {
            @Override
            public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u,
                             final float v, final int width, final int height, final int uWidth, final int vHeight,
                             final int textureWidth, final int textureHeight) {
                textures.add(texture.toString());
            }
        };
        Minecraft.getInstance().gui.screen().extractBackground(gfx, 0, 0, 0.0f);
        return textures;
    }

    @Test
    void aVideoThatCannotPlayLeavesThePanoramaAndDoesNotHoldLoading() throws Exception {
        LauncherGame.titleScreen();
        final Path video = Platform.gameDir().resolve("wind/not-a-video.mp4");
        Files.createDirectories(video.getParent());
        Files.writeString(video, "not a video");
        LauncherGame.bridgeOn(transferWithVideo(video));
        // The bridge's video path is re-read at most once a second.
        tickUntil("the video path", () -> CloudClientBridge.backgroundVideoPath() != null);
        assertTrue(Minecraft.getInstance().gui.screen() instanceof TitleScreen);
        assertTrue(TitleVideoBackground.shouldShowOn(Minecraft.getInstance().gui.screen()));

        tickUntil("loading released", TitleVideoBackground::isReadyForLoadingComplete);
        assertFalse(backgroundBlits().contains("dorneno:dynamic/cloudclient_title_video"));
        assertFalse(TitleVideoBackground.wasDrawnThisPass());

        LauncherGame.bridgeOn(transferWithVideo(video.resolveSibling("missing.mp4")));
        tickUntil("no video path", () -> CloudClientBridge.backgroundVideoPath() == null);
        assertFalse(TitleVideoBackground.shouldShowOn(Minecraft.getInstance().gui.screen()));
        assertTrue(TitleVideoBackground.isReadyForLoadingComplete());
    }
}
