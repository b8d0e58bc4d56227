// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class PostChain {
    private final List<PostPass> passes = new ArrayList<>();
}
