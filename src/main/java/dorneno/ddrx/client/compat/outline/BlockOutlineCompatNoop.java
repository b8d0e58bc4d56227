package dorneno.ddrx.client.compat.outline;

import net.minecraft.network.chat.Component;

/** Used where no outline hook works: the overlay reports the version as unsupported. */
public final class BlockOutlineCompatNoop implements BlockOutlineCompat {
    /**
     * Never supported, so the overlay stays off and shows the reason below.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public Component unavailableReason() {
        // A translation key, so the text follows the game's language.
        return Component.translatable("dorneno.module.unavailable.version");
    }

    @Override
    public void install() {
    }
}
