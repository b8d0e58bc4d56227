/*
 * Shared static spring state. Drag deltas build up a clamped impulse, tick eases velocity toward
 * that impulse and decays both, and the getters map velocity to glare, refraction and thickness
 * offsets.
 */
package dorneno.ddrx.client.render.liquidglass;

/** Drag impulse and velocity decay for overlay glass effects. */
public final class OverlayGlassPhysics {
	private static float velX;
	private static float velY;
	private static float impulseX;
	private static float impulseY;

	private OverlayGlassPhysics() {
	}

	/**
	 * Adds 0.45 of each drag delta, then clamps the total to ±28. For example, dx 100 would add 45
	 * but the total stops at 28.
	 */
	public static void addDragImpulse(final float dx, final float dy) {
		impulseX += dx * 0.45f;
		impulseY += dy * 0.45f;
		final float max = 28f;
		impulseX = Math.max(-max, Math.min(max, impulseX));
		impulseY = Math.max(-max, Math.min(max, impulseY));
	}

	public static void tick(final float dt) {
		// The blend factor is capped at 1, so a large dt snaps velocity straight to the impulse.
		// The impulse then decays at rate 10 and the velocity at rate 4.5 per unit of dt.
		velX += (impulseX - velX) * Math.min(1f, dt * 18f);
		velY += (impulseY - velY) * Math.min(1f, dt * 18f);
		impulseX = (float) (impulseX * Math.exp(-10f * dt));
		impulseY = (float) (impulseY * Math.exp(-10f * dt));
		velX = (float) (velX * Math.exp(-4.5f * dt));
		velY = (float) (velY * Math.exp(-4.5f * dt));
		// Velocities below 0.01 snap to 0, so the effect settles instead of shrinking toward zero
		// forever.
		if (Math.abs(velX) < 0.01f) {
			velX = 0f;
		}
		if (Math.abs(velY) < 0.01f) {
			velY = 0f;
		}
	}

	public static float glareAngleOffset() {
		return velX * 0.035f + velY * 0.02f;
	}

	public static float refractionJitter() {
		// Capped at 4. For example, velX 20 and velY 10 give 3.6, while velX 40 hits the cap.
		return Math.min(4f, Math.abs(velX) * 0.12f + Math.abs(velY) * 0.12f);
	}

	public static float thicknessBoost() {
		return Math.min(6f, (Math.abs(velX) + Math.abs(velY)) * 0.15f);
	}
}
