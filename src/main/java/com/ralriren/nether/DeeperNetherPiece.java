/*
 * Builds one walled basin around a center column, with a lava sea, a central island and twelve
 * ring islands set by a seeded random layout. Only the center and the seed are saved, so both
 * constructors run layout to rebuild the same islands and forge anchor, and blockAt depends on
 * that state. blockAt maps a world position to a block, or to null for cells it leaves alone. The
 * placement method repaints biomes in the chunk, writes blockAt over the clipped box, then spawns
 * the forge site and a Malebolgia if their positions fall inside the clip.
 */
package com.ralriren.nether;

import com.ralriren.forge.HellForgeSite;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** One hellscape basin, laid out deterministically from its center and seed. */
public final class DeeperNetherPiece extends StructurePiece {
    public static final int LAVA_SURFACE = 32;
    public static final int ISLAND_SURFACE = 52;
    public static final int RADIUS = 80;

    private final int cx;
    private final int cz;
    private final long seed;
    private BlockPos forgeAnchor;
    /**
     * Each row holds an x offset and a z offset from the center, a radius and a surface height;
     * row 0 is the central island.
     */
    private final int[][] islands = new int[13][4];

    public DeeperNetherPiece(int cx, int cz, long seed) {
        super(NetherContent.BASIN.get(), 0,
                new BoundingBox(cx - RADIUS - 4, 8, cz - RADIUS - 4, cx + RADIUS + 4, 108, cz + RADIUS + 4));
        this.cx = cx;
        this.cz = cz;
        this.seed = seed;
        layout();
    }

    public DeeperNetherPiece(CompoundTag tag) {
        super(NetherContent.BASIN.get(), tag);
        this.cx = tag.m_128451_("CenterX");
        this.cz = tag.m_128451_("CenterZ");
        this.seed = tag.m_128454_("Seed");
        layout();
    }

    private void layout() {
        // Nine blocks toward +z from the center; the same position is rebuilt in the placement
        // method for the forge and for Malebolgia's anchor.
        forgeAnchor = new BlockPos(cx, ISLAND_SURFACE, cz + 9);
        // Fixed central island of radius 15, with its top at 51, one below ISLAND_SURFACE, so the
        // forge platform sits just above it.
        islands[0] = new int[] {0, 9, 15, 51};
        // Mixing the center into the seed gives each basin its own islands, and the same inputs
        // rebuild the same layout after a reload.
        RandomSource random = RandomSource.m_216335_(seed ^ (long) cx * 341873128712L ^ (long) cz * 132897987541L);
        for (int i = 1; i < islands.length; i++) {
            // Twelve ring islands at 30 degree steps, each turned by a small random amount scaled
            // by 0.23 radians.
            double angle = (i - 1) * Math.PI * 2.0 / 12.0 + random.m_188500_() * 0.23;
            double distance = 43 + random.m_188503_(24);
            islands[i] = new int[] {
                    (int) (Math.cos(angle) * distance),
                    (int) (Math.sin(angle) * distance),
                    4 + random.m_188503_(5),
                    ISLAND_SURFACE - 9 + random.m_188503_(23)
            };
        }
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("CenterX", cx);
        tag.m_128405_("CenterZ", cz);
        tag.m_128356_("Seed", seed);
    }

    public BlockState blockAt(int x, int y, int z) {
        // The forge site wins over everything, even outside the coast.
        BlockState forge = HellForgeSite.blockAt(forgeAnchor, x, y, z);
        if (forge != null) return forge;
        int dx = x - cx, dz = z - cz;
        double angle = Math.atan2(dz, dx);
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The coast wobbles around RADIUS - 4 = 76, between 71 and 81 blocks out.
        double coast = RADIUS - 4.0 + 3.0 * Math.sin(angle * 5.0) + 2.0 * Math.cos(angle * 9.0);
        if (distance > coast || y < 8 || y > 108) return null;
        // 0 up to 11 blocks inside the coast, rising to 1 at the coast; at distance coast - 5.5 it
        // is 0.5.
        double cliff = Math.max(0.0, (distance - (coast - 11.0)) / 11.0);
        // At cliff 0.5 the roof is 101 - (int) 9.25 = 92, plus 0 to 3 taken from the low two bits
        // of a position hash.
        int roof = 101 - (int) (cliff * cliff * 37.0) + ((int) (dx * 13L + dz * 7L) & 3);
        if (y >= roof) return Blocks.f_50134_.m_49966_();
        // The floor is 3 blocks thick at the middle and rises to y 19 at the coast.
        if (y <= 10 + (int) (cliff * 9.0)) return Blocks.f_50137_.m_49966_();
        if (y < LAVA_SURFACE) return Blocks.f_49991_.m_49966_();

        // The first island that claims a cell wins, so the central island takes precedence where
        // islands overlap.
        for (int i = 0; i < islands.length; i++) {
            int[] island = islands[i];
            double edgeX = dx - island[0], edgeZ = dz - island[1];
            double measured = Math.sqrt(edgeX * edgeX + edgeZ * edgeZ);
            double wave = 0.65 * Math.sin(edgeX * 1.7 + edgeZ * 0.8) + 0.40 * Math.cos(edgeZ * 2.1);
            double r = (measured + wave) / island[2];
            int surface = island[3];
            // Each island is a cone under its surface. Take the central island at r 0.5 with its
            // surface at 51: it runs from y 41 (51 - 8 - 2) up to 51. Ring islands taper over 9
            // blocks instead of 16.
            if (r < 1.0 && y <= surface && y >= surface - (1.0 - r) * (i == 0 ? 16 : 9) - 2.0) {
                if (i == 0 && y == ISLAND_SURFACE - 1 && Math.abs(dx) == 9 && (dz == 0 || dz == 18)) {
                    return Blocks.f_50136_.m_49966_();
                }
                // Sparse embedded blocks are chosen by a position hash modulo 29, and only more
                // than two blocks below the surface.
                if (y < surface - 2 && Math.floorMod(x * 17 + y * 11 + z * 31, 29) == 0) {
                    return Blocks.f_50730_.m_49966_();
                }
                return Blocks.f_50134_.m_49966_();
            }
            // Scattered blocks on top of ring islands near their middle, chosen by a position hash
            // modulo 19.
            if (i > 0 && r < 0.52 && y == surface + 1 && Math.floorMod(x * 17 + z * 13, 19) == 0) {
                return Blocks.f_50083_.m_49966_();
            }
        }

        // A ring between radius 5.4 and 6.5 around the forge anchor, at ISLAND_SURFACE.
        double platformRadius = Math.sqrt(dx * dx + (dz - 9) * (dz - 9));
        if (y == ISLAND_SURFACE && platformRadius > 5.4 && platformRadius < 6.5) {
            return Blocks.f_50733_.m_49966_();
        }
        if (y == ISLAND_SURFACE && Math.abs(dx) == 9 && (dz == 0 || dz == 18)) {
            return Blocks.f_50084_.m_49966_();
        }
        // Every other cell inside the coast gets this default, so the piece overwrites whatever
        // the generator had there.
        return Blocks.f_50627_.m_49966_();
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox clip, ChunkPos chunk, BlockPos groundSample) {
        Holder.Reference<Biome> biome = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_,
                        new ResourceLocation("ralriren", "deeper_nether")));
        ChunkAccess target = level.m_6325_(chunk.f_45578_, chunk.f_45579_);
        Climate.Sampler sampler = level.m_6018_().m_7726_().m_214994_().m_224579_();
        // Repaint the biome of every quart cell inside the basin's radius.
        target.m_183442_((qx, qy, qz, noise) -> {
            // Converts quart cell indices to the block at the cell's center, four blocks per cell.
            int x = qx * 4 + 2, y = qy * 4 + 2, z = qz * 4 + 2;
            int dx = x - cx, dz = z - cz;
            // Inside radius 77 and the basin's height range the custom biome is used; elsewhere
            // the chunk's existing biome is kept.
            return y >= 8 && y <= 108 && dx * dx + dz * dz < (RADIUS - 3) * (RADIUS - 3) ? biome : target.m_203495_(qx, qy, qz);
        }, sampler);

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Intersects the piece box with the clip, so each call writes only its own part.
        int minX = Math.max(f_73383_.m_162395_(), clip.m_162395_()), maxX = Math.min(f_73383_.m_162399_(), clip.m_162399_());
        int minZ = Math.max(f_73383_.m_162398_(), clip.m_162398_()), maxZ = Math.min(f_73383_.m_162401_(), clip.m_162401_());
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) for (int y = 8; y <= 108; y++) {
            BlockState state = blockAt(x, y, z);
            if (state != null) {
                p.m_122178_(x, y, z);
                level.m_7731_(p, state, 2);
            }
        }
        BlockPos forgeAnchor = new BlockPos(cx, ISLAND_SURFACE, cz + 9);
        // The forge site is spawned only by the call whose clip contains its home position.
        if (clip.m_71051_(HellForgeSite.home(forgeAnchor))) HellForgeSite.spawn(level, forgeAnchor);
        // The seat decides which call spawns Malebolgia. The mob itself is placed at
        // ISLAND_SURFACE near this column, with the forge anchor as its anchor.
        BlockPos seat = new BlockPos(cx, ISLAND_SURFACE - 34, cz - 30);
        if (clip.m_71051_(seat)) {
            Malebolgia malebolgia = NetherContent.MALEBOLGIA.get().m_20615_(level.m_6018_());
            if (malebolgia != null) {
                malebolgia.setAnchor(new BlockPos(cx, ISLAND_SURFACE, cz + 9));
                malebolgia.m_7678_(cx + 0.5, ISLAND_SURFACE, cz - 29.5, 0f, 0f);
                level.m_7967_(malebolgia);
            }
        }
    }
}
