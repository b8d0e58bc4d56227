// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/** One mod file per entry of ModList. */
public final class LoadingModList {
    private final List<ModFileInfo> files = new ArrayList<>();

    private LoadingModList() {
        ModList.get().forEachModInOrder(mod -> files.add(new ModFileInfo(List.of(mod.getModInfo()))));
    }

    /**
     * A fresh list per call; NeoForge keeps one instance.
     */
    public static LoadingModList get() {
        return new LoadingModList();
    }

    public List<ModFileInfo> getModFiles() {
        return files;
    }

    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : files) {
            if (file.getMods().stream().anyMatch(info -> info.getModId().equals(modId))) {
                return file;
            }
        }
        return null;
    }
}
