/*
 * Structure whose single generation stub places one DeeperNetherPiece. The piece is centered on
 * coordinates taken from the context's chunk position, at ISLAND_SURFACE height, and is seeded
 * from the context.
 */
package com.ralriren.nether;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class DeeperNetherStructure extends Structure {
    public static final Codec<DeeperNetherStructure> CODEC = m_226607_(DeeperNetherStructure::new);

    public DeeperNetherStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        int x = context.f_226628_().m_151390_();
        int z = context.f_226628_().m_151393_();
        // A stub is returned on every attempt, with no height or biome checks.
        return Optional.of(new GenerationStub(new BlockPos(x, DeeperNetherPiece.ISLAND_SURFACE, z),
                builder -> builder.m_142679_(new DeeperNetherPiece(x, z, context.f_226627_()))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return NetherContent.DEEPER_NETHER.get();
    }
}
