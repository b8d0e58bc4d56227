/*
 * Draws the brand logo and icon from PNG textures provided at several resolutions. Each draw picks
 * the smallest present size that covers the on-screen pixel size at the current GUI scale. Each
 * Asset checks each size's resource once and caches the result. After a draw throws, the Asset
 * disables itself for good, and draw returns false so callers can fall back to text.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.DorneNo;

public final class BrandTextures {
    private static final String DIR = "textures/gui/brand/";

    public static final Asset LOGO = new Asset(DIR + "logo", 32, 64, 128, 256);
    public static final Asset ICON = new Asset(DIR + "icon", 32, 64, 128);

    private BrandTextures() {
    }

    public static final class Asset {
        private final Identifier[] ids;
        private final int[] sizes;
        /**
         * Per size: 0 means not yet checked, 1 present and -1 missing, so each missing file is
         * looked up and warned about once.
         */
        private final byte[] present;
        /**
         * Set after any draw error; from then on both draw and available report false.
         */
        private boolean failed;

        public Asset(String pathPrefix, int... sizes) {
            this.sizes = sizes;
            this.ids = new Identifier[sizes.length];
            this.present = new byte[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                this.ids[i] = DorneNo.id(pathPrefix + "_" + sizes[i] + ".png");
            }
        }

        public boolean draw(GuiGraphicsExtractor gfx, int x, int y, int size, int argb) {
            // A non-positive size or a fully transparent color draws nothing and returns false.
            if (failed || size <= 0 || (argb >>> 24) == 0) {
                return false;
            }
            int index = pick(size);
            if (index < 0) {
                return false;
            }
            int tex = sizes[index];
            try {
                // The whole tex-by-tex image is scaled into a size-by-size square at (x, y),
                // tinted by argb.
                gfx.blit(RenderPipelines.GUI_TEXTURED, ids[index], x, y, 0.0F, 0.0F, size, size, tex, tex, tex, tex, argb);
                return true;
            } catch (RuntimeException | LinkageError error) {
                failed = true;
                DorneNo.LOGGER.warn("[DorneNo] Brand texture {} failed to draw; using fallback", ids[index], error);
                return false;
            }
        }

        public boolean draw(GuiGraphicsExtractor gfx, int x, int y, int size) {
            return draw(gfx, x, y, size, 0xFFFFFFFF);
        }

        public boolean available() {
            // Because pick falls back to the largest present texture, this is true whenever at
            // least one size exists and no draw has failed.
            return !failed && pick(sizes[0]) >= 0;
        }

        private int pick(int guiSize) {
            double scale;
            try {
                scale = Minecraft.getInstance().getWindow().getGuiScale();
            } catch (RuntimeException error) {
                scale = 2.0;
            }
            // Example: a 16-pixel logo at GUI scale 3 needs 48 screen pixels, so the 64 texture is
            // chosen. A scale below 1 counts as 1, and 2.0 is used if the window cannot be read.
            int screenPx = (int) Math.ceil(guiSize * Math.max(1.0, scale));
            int fallback = -1;
            for (int i = 0; i < sizes.length; i++) {
                if (exists(i)) {
                    // Sizes are scanned in declared order, ascending for both assets, so when none
                    // is big enough the fallback is the largest present one.
                    fallback = i;
                    if (sizes[i] >= screenPx) {
                        return i;
                    }
                }
            }
            return fallback;
        }

        private boolean exists(int i) {
            if (present[i] == 0) {
                boolean found;
                try {
                    found = Minecraft.getInstance().getResourceManager().getResource(ids[i]).isPresent();
                } catch (RuntimeException error) {
                    found = false;
                }
                present[i] = (byte) (found ? 1 : -1);
                if (!found) {
                    DorneNo.LOGGER.warn("[DorneNo] Missing brand texture {}", ids[i]);
                }
            }
            return present[i] > 0;
        }
    }
}
