// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.ClientClockManager;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * The stand-in world: a flat base (bedrock at the bottom, stone up to y=62, grass at y=63, air
 * above) plus a thread-safe map of changed blocks. Chunks within {@code loadedRadius} of 0,0 count
 * as loaded; outside them the level reads as air and getChunkNow gives null.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SURFACE_Y = 63;

    /** The biomes /fillbiome knows, by id. */
    public static final Holder<Biome> PLAINS = biome("plains", 0.8f);
    public static final Holder<Biome> SNOWY_PLAINS = biome("snowy_plains", 0.0f);

    private final int loadedRadius;
    private final Map<Long, BlockState> changed = new ConcurrentHashMap<>();
    // Highest changed y per column, so heightmap scans start above every change.
    private final Map<Long, Integer> columnTop = new ConcurrentHashMap<>();
    private final Set<Long> touchedSections = ConcurrentHashMap.newKeySet();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final RandomSource random = RandomSource.create();
    private volatile long gameTime;
    private volatile Holder<Biome> biome = PLAINS;
    // Biomes set by /fillbiome, by 4x4x4 cell (quart position) as the game stores them.
    private final Map<Long, Holder<Biome>> biomes = new ConcurrentHashMap<>();
    private final ClientClockManager clockManager = new ClientClockManager();

    public ClientLevel(int loadedRadius) {
        this.loadedRadius = loadedRadius;
    }

    /** A flat world with chunks -8..8 loaded in x and z. */
    public static ClientLevel flatWorld() {
        return new ClientLevel(8);
    }

    /** The unchanged flat world at height y. */
    public BlockState baseState(int y) {
        if (y < MIN_Y || y > SURFACE_Y) return Blocks.AIR.defaultBlockState();
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        return y == SURFACE_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (isOutsideBuildHeight(y)) return;
        long key = BlockPos.asLong(x, y, z);
        if (state == baseState(y)) {
            changed.remove(key);
        } else {
            changed.put(key, state);
        }
        columnTop.merge(column(x, z), y, Math::max);
        touchedSections.add(BlockPos.asLong(x >> 4, y >> 4, z >> 4));
    }

    /** Whether any block of the 16x16x16 section was ever set (untouched ones are the flat base). */
    public boolean sectionTouched(int chunkX, int sectionY, int chunkZ) {
        return touchedSections.contains(BlockPos.asLong(chunkX, sectionY, chunkZ));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        // Heights outside the build range read as plain air here; the game gives void air for
        // them.
        if (isOutsideBuildHeight(y) || !hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = changed.get(BlockPos.asLong(pos.getX(), y, pos.getZ()));
        return state != null ? state : baseState(y);
    }

    @Override
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= loadedRadius && Math.abs(chunkZ) <= loadedRadius;
    }

    public int getMinY() {
        return MIN_Y;
    }

    /** Highest buildable y (inclusive). */
    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    public int getSeaLevel() {
        return SURFACE_Y;
    }

    public int getSectionsCount() {
        return HEIGHT >> 4;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (MIN_Y >> 4);
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + (MIN_Y >> 4);
    }

    /**
     * One above the highest matching block (getMinY() if none): WORLD_SURFACE counts every
     * non-air block, MOTION_BLOCKING_NO_LEAVES blocks with a collision shape or a fluid, except
     * leaves.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (!hasChunk(x >> 4, z >> 4)) return getMinY();
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), Integer.MIN_VALUE));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, getMaxY()); y >= getMinY(); y--) {
            BlockState state = getBlockState(pos.set(x, y, z));
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !state.isAir();
                case MOTION_BLOCKING_NO_LEAVES -> !state.is(BlockTags.LEAVES)
                        && (!state.getCollisionShape(this, pos).isEmpty() || !state.getFluidState().isEmpty());
            };
            if (counts) return y + 1;
        }
        return getMinY();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Sky: 15 where the sky is visible, else 0. Block: the light the block itself gives off. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light here is only the block's own emission, and sky light is only 15 or 0. In the
        // game, light spreads from nearby sources and fades by one per block, and sky light can
        // take values in between.
        return layer == LightLayer.SKY ? (canSeeSky(pos) ? 15 : 0) : getBlockState(pos).getLightEmission();
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the game time by one tick; the stand-in's tick calls it. */
    public void tickTime() {
        gameTime++;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The biome /fillbiome set at pos, else plains unless the stand-in server (a test) picked another for the whole level. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(BlockPos.asLong(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2), biome);
    }

    /** Sets the biome of the 4x4x4 cell at quart position x, y, z (block coordinates divided by 4). */
    public void setBiome(int quartX, int quartY, int quartZ, Holder<Biome> biome) {
        biomes.put(BlockPos.asLong(quartX, quartY, quartZ), biome);
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    public ClientClockManager clockManager() {
        return clockManager;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }


    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof AbstractClientPlayer p) players.add(p);
        }
        return players;
    }

    /** Walks the ray block by block and returns the first collision box it enters, else a miss at the end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // t (0..1 along the ray) at which the next x/y/z cell boundary is crossed, and per cell.
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            Vec3 best = null;
            // Only collision shapes stop the ray, so the ClipContext's block and fluid modes are
            // ignored. The game picks the shape from those modes and can stop on fluids.
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).boxes()) {
                Vec3 hit = box.move(x, y, z).clip(from, to).orElse(null);
                if (hit != null && (best == null || from.distanceToSqr(hit) < from.distanceToSqr(best))) best = hit;
            }
            if (best != null) return new BlockHitResult(best, new BlockPos(x, y, z), false);
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1.0) break;
            if (t == tx) {
                x += sx;
                tx += tdx;
            } else if (t == ty) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        return new BlockHitResult(to, BlockPos.containing(to.x, to.y, to.z), true);
    }

    private static Holder<Biome> biome(String id, float temperature) {
        return Holder.of(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome")),
                Identifier.withDefaultNamespace(id)), new Biome(temperature));
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
