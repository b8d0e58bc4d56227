// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.world.level.storage.LevelSummary;

public class WorldSelectionList extends AbstractSelectionList<WorldSelectionList.Entry> {
    public WorldSelectionList(int width, int height, int y) {
        super(width, height, y, 36);
    }

    public abstract static class Entry {
    }

    /** One saved world. There are no worlds on disk in the stand-in, so its actions do nothing. */
    public static final class WorldListEntry extends Entry {
        private final LevelSummary summary;

        public WorldListEntry(LevelSummary summary) {
            this.summary = summary;
        }

        public void joinWorld() {
        }

        public void editWorld() {
        }

        public void deleteWorld() {
        }
    }
}
