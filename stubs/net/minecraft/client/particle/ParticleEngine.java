// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** Nothing is drawn, so no particle is ever created. */
public class ParticleEngine {
    public Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        return null;
    }
}
