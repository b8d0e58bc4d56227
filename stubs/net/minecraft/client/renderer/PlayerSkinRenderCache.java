// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

/** No skin server: every profile resolves to the default skin. */
public class PlayerSkinRenderCache {
    public RenderInfo getOrDefault(ResolvableProfile profile) {
        return new RenderInfo(DefaultPlayerSkin.getDefaultSkin());
    }

    public CompletableFuture<Optional<RenderInfo>> lookup(ResolvableProfile profile) {
        // The future is always already complete here, while vanilla's lookup can finish later.
        return CompletableFuture.completedFuture(Optional.of(getOrDefault(profile)));
    }

    public static final class RenderInfo {
        private final PlayerSkin playerSkin;

        public RenderInfo(PlayerSkin playerSkin) {
            this.playerSkin = playerSkin;
        }

        public PlayerSkin playerSkin() {
            return playerSkin;
        }
    }
}
