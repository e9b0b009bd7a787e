/*
 * A world-generation feature that puts one loot chest in the vertical column at the origin's x and
 * z. It scans upward from five above the world's minimum height, but never below -59, up to y -1,
 * and stops at the first spot that fits. The chosen chest gets a random horizontal facing and is
 * seeded with the ancient city loot table. place returns true only once the chest entity is
 * seeded.
 */
package com.ralriren.treasure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class DeepDarkChestFeature extends Feature<NoneFeatureConfiguration> {
    public DeepDarkChestFeature() {super(NoneFeatureConfiguration.f_67815_);}
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> c){
        WorldGenLevel level=c.m_159774_();BlockPos origin=c.m_159777_();
        // A spot fits when it lies in the checked biome, the block and the one above it are empty,
        // and the block below is sturdy on its top face. Flag 2 sends the change to clients
        // without a neighbor update.
        for(int y=Math.max(level.m_141937_()+5,-59);y<0;y++){BlockPos p=new BlockPos(origin.m_123341_(),y,origin.m_123343_());if(level.m_204166_(p).m_203565_(Biomes.f_220594_)&&level.m_46859_(p)&&level.m_46859_(p.m_7494_())&&level.m_8055_(p.m_7495_()).m_60783_(level,p.m_7495_(),Direction.UP)){level.m_7731_(p,HellTreasure.CHEST.get().m_49966_().m_61124_(ChestBlock.f_51478_,Direction.m_122407_(c.m_225041_().m_188503_(4))),2);if(level.m_7702_(p)instanceof HellChestEntity chest){chest.m_59626_(new ResourceLocation("ralriren","chests/ancient_city"),c.m_225041_().m_188505_());return true;}}}
        return false;
    }
}
