/*
 * Describes a small forge building and its approach path as a pure function of position relative
 * to an anchor, then builds it and places its Hellsmith. blockAt answers one cell at a time.
 * ensure waits until the chunks covering the site are loaded, then builds only if every target
 * cell is open to replacement, placing the whole site or nothing. The smith's UUID is derived from
 * the anchor, so later calls to ensure recognise an existing smith instead of adding another.
 */
package com.ralriren.forge;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class HellForgeSite {
    /**
     * The smith stands 18 blocks along +x from the anchor, which is the centre column of the
     * building.
     */
    public static BlockPos home(BlockPos anchor) {
        return anchor.m_7918_(18, 0, 0);
    }

    // Returns the block the site wants at the given world position, or null where it leaves the world alone
    public static BlockState blockAt(BlockPos anchor, int worldX, int worldY,
    int worldZ) {
        // All tests below use coordinates relative to the anchor. The building covers x 14..22, z
        // -4..4 and y -5..7, and the path runs along x 7..13.
        int x = worldX - anchor.m_123341_();
        int y = worldY - anchor.m_123342_();
        int z = worldZ - anchor.m_123343_();
        // Path leading up to the building
        if (x >= 7 && x <= 13 && Math.abs(z) <= 1 && y == -1)
            return Blocks.f_50735_.m_49966_();
        if (x >= 8 && x <= 13 && Math.abs(z) == 2 && y == 0)
            return Blocks.f_50740_.m_49966_();
        if (x < 14 || x > 22 || Math.abs(z) > 4 || y < -5 || y > 7) return null;
        if (y < -1) {
            // The foundation gets shallower away from the centre. At x=18, z=0 it starts at y=-5.
            // At x=15, z=3 it starts at -5 + (3+3)/2 = -2, so only y=-2 is filled there.
            int foundationDepth = -5 + (Math.abs(x - 18) + Math.abs(z)) / 2;
            return x >= 15 && x <= 21 && Math.abs(z) <= 3
                && y >= foundationDepth ? Blocks.f_50730_.m_49966_() : null;
        }
        // The floor block under the centre (18, -1, 0) differs from the rest of the floor. ensure
        // checks for it, just below home, to tell that the site is already built.
        if (y == -1)
            return x == 18 && z == 0 ? Blocks.f_50737_.m_49966_()
                : Blocks.f_50735_.m_49966_();
        if (y == 4) return Blocks.f_50708_.m_49966_();
        // Above the roof layer, only one column at (21, -2) is placed.
        if (y > 4) return x == 21 && z == -2
            ? Blocks.f_50736_.m_49966_() : null;
        // Corner posts run from y 0 to 3.
        if ((x == 14 || x == 22) && Math.abs(z) == 4)
            return Blocks.f_50137_.m_49966_();
        // Walls stand only at x=22 or |z|=4 for y 0..2. The x=14 side falls into this branch, so
        // it stays open towards the path. Cells in this branch get the placed fixtures or else the
        // final fallback state, so y=3 also counts as interior apart from its lanterns.
        if (x != 22 && Math.abs(z) != 4 || y > 2)
            return y == 0 && x == 21 && z == -2
                ? Blocks.f_50620_.m_49966_()
                .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.WEST)
                : y == 1 && x == 21 && z == -2
                ? Blocks.f_50684_.m_49966_()
                : x == 20 && z == -2 && y <= 2
                ? Blocks.f_50183_.m_49966_()
                : y == 0 && x == 17 && z == 2
                ? Blocks.f_50322_.m_49966_().m_61124_(AnvilBlock.f_48764_, Direction.EAST)
                : y == 0 && x == 21 && z == 2
                ? Blocks.f_50625_.m_49966_()
                : y == 3 && x == 15 && Math.abs(z) == 3
                ? Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true)
                : Blocks.f_50016_.m_49966_();
        return Blocks.f_50735_.m_49966_();
    }

    /**
     * Returns null if the entity cannot be created or added to the level. The UUID derives from
     * the anchor's packed position and matches the one ensure looks up.
     */
    public static HellSmith spawn(WorldGenLevel level, BlockPos anchor) {
        HellSmith smith = ForgeContent.SMITH.get().m_20615_(level.m_6018_());
        if (smith == null) return null;
        BlockPos home = home(anchor);
        smith.home(home);
        smith.m_20084_(UUID.nameUUIDFromBytes(("ralriren:hellsmith:"
            + anchor.m_121878_()).getBytes(StandardCharsets.UTF_8)));
        smith.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 90.0F, 0.0F);
        return level.m_7967_(smith) ? smith : null;
    }

    public static void ensure(ServerLevel level, BlockPos anchor) {
        BlockPos home = home(anchor);
        // Only build once every chunk the site touches is loaded
        for (int chunkX = anchor.m_123341_() + 7 >> 4; chunkX <= anchor.m_123341_() + 22 >> 4; chunkX++)
            for (int chunkZ = anchor.m_123343_() - 4 >> 4; chunkZ <= anchor.m_123343_() + 4 >> 4; chunkZ++)
                if (level.m_7726_().m_7131_(chunkX, chunkZ) == null) return;
        if (!level.m_8055_(home.m_7495_()).m_60713_(Blocks.f_50737_)) {
            // This first pass only reads. Any target cell holding a block outside the listed set
            // cancels the whole build, so a half-built site is never left behind.
            for (int x = 7; x <= 22; x++)
                for (int z = -4; z <= 4; z++)
                    for (int y = -5; y <= 7; y++) {
                        BlockState desired = blockAt(anchor, anchor.m_123341_() + x,
                            anchor.m_123342_() + y, anchor.m_123343_() + z);
                        if (desired == null) continue;
                        BlockPos pos = anchor.m_7918_(x, y, z);
                        BlockState old = level.m_8055_(pos);
                        if (!old.m_60795_() && !old.m_60713_(Blocks.f_50134_)
                            && !old.m_60713_(Blocks.f_50730_)
                            && !old.m_60713_(Blocks.f_50733_)
                            && !old.m_60713_(Blocks.f_49991_)) return;
                    }
            for (int x = 7; x <= 22; x++)
                for (int z = -4; z <= 4; z++)
                    for (int y = -5; y <= 7; y++) {
                        BlockState state = blockAt(anchor, anchor.m_123341_() + x,
                            anchor.m_123342_() + y, anchor.m_123343_() + z);
                        // Flag 3 is passed for every placement.
                        if (state != null) level.m_7731_(anchor.m_7918_(x, y, z), state, 3);
                    }
        }
        UUID id = UUID.nameUUIDFromBytes(("ralriren:hellsmith:"
            + anchor.m_121878_()).getBytes(StandardCharsets.UTF_8));
        // A smith is spawned only when none exists with the derived UUID and no HellSmith lies
        // within 8 of home, so repeated calls do not add duplicates.
        if (level.m_8791_(id) == null && level.m_45976_(HellSmith.class,
            new AABB(home).m_82400_(8.0)).isEmpty())
            spawn(level, anchor);
    }
}
