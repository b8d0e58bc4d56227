/*
 * Looks up a fixed ARGB colour for the biome at the player's block position. The lookup uses the
 * path of the biome's registry key, and only for the "minecraft" namespace. Any case without a
 * colour returns opaque white: no level or player, a biome holder without a key, another
 * namespace, or a path missing from the table.
 */
package dorneno.ddrx.client.render;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Colours for vanilla biomes, keyed by biome path. */
public final class BiomePalette {
	private BiomePalette() {}

	/**
	 * Map.ofEntries builds an immutable map and throws at class load on a duplicate key, so each
	 * path may appear once; every entry has alpha 0xFF.
	 */
	private static final Map<String, Integer> COLORS = Map.ofEntries(
		Map.entry("plains", 0xFF83BC55), Map.entry("sunflower_plains", 0xFFE5C956),
		Map.entry("snowy_plains", 0xFFD8EDF4), Map.entry("ice_spikes", 0xFF9EDCEC),
		Map.entry("desert", 0xFFE8CB83), Map.entry("swamp", 0xFF7D9760),
		Map.entry("mangrove_swamp", 0xFF729B69), Map.entry("forest", 0xFFA0CC72),
		Map.entry("flower_forest", 0xFFE6A2CD), Map.entry("birch_forest", 0xFFB4C87D),
		Map.entry("dark_forest", 0xFF477252), Map.entry("old_growth_birch_forest", 0xFFBBC887),
		Map.entry("pale_garden", 0xFFB5B6AD), Map.entry("old_growth_pine_taiga", 0xFF748E63),
		Map.entry("old_growth_spruce_taiga", 0xFF5B8574), Map.entry("taiga", 0xFF75A084),
		Map.entry("snowy_taiga", 0xFFB3D9D0), Map.entry("savanna", 0xFFC0BD68),
		Map.entry("savanna_plateau", 0xFFB3AF5F), Map.entry("windswept_savanna", 0xFFC4B478),
		Map.entry("windswept_hills", 0xFF9AABB0), Map.entry("windswept_gravelly_hills", 0xFFA3A1A4),
		Map.entry("windswept_forest", 0xFF8EA48A), Map.entry("jungle", 0xFF53BA67),
		Map.entry("sparse_jungle", 0xFF85C174), Map.entry("bamboo_jungle", 0xFFA0C958),
		Map.entry("badlands", 0xFFD78E61), Map.entry("eroded_badlands", 0xFFE2A476),
		Map.entry("wooded_badlands", 0xFFB1945B), Map.entry("meadow", 0xFFACCF7F),
		Map.entry("cherry_grove", 0xFFF4A4C4), Map.entry("grove", 0xFFC1DADB),
		Map.entry("snowy_slopes", 0xFFDCE8EF), Map.entry("frozen_peaks", 0xFFB4DBEE),
		Map.entry("jagged_peaks", 0xFFAFBCC5), Map.entry("stony_peaks", 0xFFABA7A3),
		Map.entry("river", 0xFF79B5E0), Map.entry("frozen_river", 0xFFB6DEED),
		Map.entry("beach", 0xFFE8D599), Map.entry("snowy_beach", 0xFFDADFDA),
		Map.entry("stony_shore", 0xFF9DAEB2), Map.entry("warm_ocean", 0xFF54D4C4),
		Map.entry("lukewarm_ocean", 0xFF62BAD3), Map.entry("deep_lukewarm_ocean", 0xFF398EA9),
		Map.entry("ocean", 0xFF588ED8), Map.entry("deep_ocean", 0xFF345AA4),
		Map.entry("cold_ocean", 0xFF6797BE), Map.entry("deep_cold_ocean", 0xFF45668B),
		Map.entry("frozen_ocean", 0xFFAACFDB), Map.entry("deep_frozen_ocean", 0xFF718EA8),
		Map.entry("mushroom_fields", 0xFFBD8ACD), Map.entry("dripstone_caves", 0xFFBA977B),
		Map.entry("lush_caves", 0xFFA2C970), Map.entry("deep_dark", 0xFF457C83),
		Map.entry("nether_wastes", 0xFFD86B61), Map.entry("soul_sand_valley", 0xFF8BB9C3),
		Map.entry("crimson_forest", 0xFFE06780), Map.entry("warped_forest", 0xFF56C6B2),
		Map.entry("basalt_deltas", 0xFF9994A8), Map.entry("the_end", 0xFFD8C7EE),
		Map.entry("end_highlands", 0xFFC2AEDE), Map.entry("end_midlands", 0xFFB6A2D2),
		Map.entry("small_end_islands", 0xFFCFBDE5), Map.entry("end_barrens", 0xFFACA0BA),
		Map.entry("the_void", 0xFFFFFFFF));

	/** Returns the ARGB colour of the player's biome, or {@code 0xFFFFFFFF} if unknown or no world is loaded. */
	public static int current() {
		Minecraft mc = Minecraft.getInstance();
		// Without a level or player there is no position to sample, so white is returned.
		if (mc.level == null || mc.player == null) return 0xFFFFFFFF;
		// unwrapKey is empty for a biome holder that has no registry key, which falls through to
		// orElse and gives white.
		return mc.level.getBiome(mc.player.blockPosition()).unwrapKey().map(key -> {
			Identifier id = key.identifier();
			// For example, minecraft:cherry_grove gives 0xFFF4A4C4, while a "cherry_grove" path
			// under another namespace gives white.
			return "minecraft".equals(id.getNamespace())
				? COLORS.getOrDefault(id.getPath(), 0xFFFFFFFF) : 0xFFFFFFFF;
		}).orElse(0xFFFFFFFF);
	}
}
