// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.platform;

/** One 1280x720 monitor at 0,0; the handle is GLFW's null-platform monitor when there is one, else 0. */
public class Monitor {
    private final long handle;
    private final VideoMode mode = new VideoMode(1280, 720);

    public Monitor(long handle) {
        this.handle = handle;
    }

    public long monitor() {
        return handle;
    }

    public int x() {
        return 0;
    }

    public int y() {
        return 0;
    }

    public VideoMode currentMode() {
        return mode;
    }
}
