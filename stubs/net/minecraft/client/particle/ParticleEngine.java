// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

/** Keeps every particle made; nothing draws, ticks or removes them. */
public class ParticleEngine {
    private final List<Made> particles = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        // The speeds are dropped here, while vanilla passes them to the type's particle provider.
        Made particle = new Made(options, x, y, z);
        particles.add(particle);
        return particle;
    }

    /** The stand-in's record of the particles made so far, oldest first. */
    public List<Made> particles() {
        return particles;
    }

    /** A particle of any type: a quad with its options, start position and colour. */
    public static final class Made extends SingleQuadParticle {
        public final ParticleOptions options;
        public final double x;
        public final double y;
        public final double z;

        Made(ParticleOptions options, double x, double y, double z) {
            this.options = options;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** The colour as opaque RGB. */
        public int rgb() {
            return 0xFF000000 | Math.round(rCol * 255) << 16 | Math.round(gCol * 255) << 8 | Math.round(bCol * 255);
        }
    }
}
