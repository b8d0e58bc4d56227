// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.LevelSummary;

public class WorldSelectionList extends AbstractSelectionList<WorldSelectionList.Entry> {
    /** Lists the worlds in the game folder's saves/, one folder each, by name. */
    public WorldSelectionList(int width, int height, int y) {
        super(width, height, y, 36);
        Path saves = Minecraft.getInstance().gameDirectory.toPath().resolve("saves");
        if (Files.isDirectory(saves)) {
            try (Stream<Path> worlds = Files.list(saves)) {
                // Worlds are sorted by folder name, unlike vanilla, which orders them by last
                // played. Every folder counts, whether or not it holds a level.dat.
                worlds.filter(Files::isDirectory).map(world -> world.getFileName().toString()).sorted()
                        .forEach(world -> children().add(new WorldListEntry(new LevelSummary(world))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public abstract static class Entry extends AbstractSelectionList.Entry<Entry> {
    }

    /** One saved world; joining, editing and deleting it are not part of the stand-in. */
    public static final class WorldListEntry extends Entry {
        private static final Identifier JOIN = Identifier.withDefaultNamespace("world_list/join");

        private final LevelSummary summary;

        public WorldListEntry(LevelSummary summary) {
            this.summary = summary;
        }

        /** Its name, and the join button over the icon while hovered. */
        @Override
        public void extractContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, boolean hovered, float partialTick) {
            gfx.text(Minecraft.getInstance().font, summary.getLevelId(), getX() + 35, getY() + 1, 0xFFFFFFFF, false);
            if (hovered) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, JOIN, getX(), getY(), 32, 32);
            }
        }

        public void joinWorld() {
        }

        public void editWorld() {
        }

        public void deleteWorld() {
        }
    }
}
