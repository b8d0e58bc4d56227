// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555),
    GOLD(0xFFAA00),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    /** RGB for colour codes, null for format codes. */
    public Integer getColor() {
        return color;
    }
}
