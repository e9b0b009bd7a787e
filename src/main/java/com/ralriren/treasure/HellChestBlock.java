/*
 * A chest block that keeps to single chests, has a smaller box and creates its own chest entity.
 * Placement faces the chest toward the player and waterlogs it in water. Each neighbor update
 * forces the type back to single. The client ticks the vanilla lid animation, while the server
 * calls the entity's serverTick for its encounter logic.
 */
package com.ralriren.treasure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HellChestBlock extends ChestBlock {
    /**
     * Copies the base block's properties, then sets strength 3.5 and its own sound. The entity
     * type comes from a supplier because the registry entry is resolved later.
     */
    public HellChestBlock(){super(BlockBehaviour.Properties.m_60926_(Blocks.f_50087_).m_60978_(3.5F).m_60918_(SoundType.f_56725_),()-> HellTreasure.CHEST_ENTITY.get());}
    /**
     * Along the Z facing axis the box spans x 1 to 15 and z 3 to 13, 10 pixels high. Other axes
     * swap x and z, so the shape turns with the chest.
     */
    @Override public VoxelShape m_5940_(BlockState s,BlockGetter g,BlockPos p,CollisionContext c){return s.m_61143_(f_51478_).m_122434_()==Direction.Axis.Z?Block.m_49796_(1,0,3,15,10,13):Block.m_49796_(3,0,1,13,10,15);} 
    @Override public BlockEntity m_142194_(BlockPos p,BlockState s){return new HellChestEntity(p,s);}
    /**
     * The chest faces opposite the player's horizontal direction and is waterlogged only when the
     * fluid at the spot is water. The type is never set, so it stays single.
     */
    @Override public BlockState m_5573_(BlockPlaceContext c){return m_49966_().m_61124_(f_51478_,c.m_8125_().m_122424_()).m_61124_(f_51480_,c.m_43725_().m_6425_(c.m_8083_()).m_76152_()==Fluids.f_76193_);}
    /**
     * The super update may join a neighbor into a double chest, so the type is reset to SINGLE
     * afterwards.
     */
    @Override public BlockState m_7417_(BlockState s,Direction d,BlockState n,LevelAccessor l,BlockPos p,BlockPos np){return super.m_7417_(s,d,n,l,p,np).m_61124_(f_51479_,ChestType.SINGLE);}
    @Override public <T extends BlockEntity>BlockEntityTicker<T> m_142354_(Level l,BlockState s,BlockEntityType<T> type){return l.f_46443_?m_152132_(type,HellTreasure.CHEST_ENTITY.get(),(level,pos,state,chest)->ChestBlockEntity.m_155343_(level,pos,state,chest)):m_152132_(type,HellTreasure.CHEST_ENTITY.get(),(level,pos,state,chest)->chest.serverTick());} 
}
