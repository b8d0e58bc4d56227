// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.neoforged.neoforgespi.language.IModInfo;

/** Fixed list: the game, the loader and DorneNo; no third-party mods. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<ModContainer> mods = List.of(
        new ModContainer(new IModInfo("minecraft", "26.1.2")),
        new ModContainer(new IModInfo("neoforge", "26.1.2.0")),
        new ModContainer(new IModInfo("dorneno", "1.0.0")));

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }

    public void forEachModInOrder(Consumer<ModContainer> action) {
        mods.forEach(action);
    }
}
