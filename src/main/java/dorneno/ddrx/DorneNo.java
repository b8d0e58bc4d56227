package dorneno.ddrx;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dorneno.ddrx.client.DorneNoClient;
import dorneno.ddrx.platform.ClientEvents;
import dorneno.ddrx.platform.Platform;

/**
 * Mod entry. This class only bootstraps the client and wires platform events.
 */
@Mod(value = DorneNo.MOD_ID, dist = Dist.CLIENT)
public final class DorneNo {
    public static final String MOD_ID = "dorneno";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Runs on the client only; HUD hooks and config load during init, before platform events are
     * wired to the mod bus.
     */
    public DorneNo(IEventBus modBus, ModContainer container) {
        LOGGER.info("DorneNo starting (NeoForge {})",
                Platform.modVersion("neoforge").orElse("?"));
        DorneNoClient.init();

        ClientEvents.wire(modBus, container);
    }

    /**
     * Every resource identifier this mod creates lives under the "dorneno" namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
