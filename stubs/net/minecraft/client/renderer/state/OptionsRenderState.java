// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.client.CameraType;

public class OptionsRenderState {
    public CameraType cameraType = CameraType.FIRST_PERSON;
}
