// Stand-in for Minecraft's BlockBehaviour: a block's properties (collision, hardness, sound, air) and its overridable shape, placement and fluid rules.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
   private static final VoxelShape FULL = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
   private static final VoxelShape EMPTY = new VoxelShape(List.of());
   protected final Properties f_60439_;

   public BlockBehaviour(Properties properties) {
      this.f_60439_ = properties;
   }

   public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      // Ties the empty shape to the air flag; in Minecraft the base shape is always a full cube,
      // and air blocks get their empty shape by overriding it.
      return f_60439_.isAir ? EMPTY : FULL;
   }

   public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : EMPTY;
   }

   public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
      return state;
   }

   // Right click on the block; nothing happens unless the block overrides it.
   public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
      return InteractionResult.PASS;
   }

   // The block gives way to another (its block entity still there); nothing happens unless the block overrides it.
   public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
   }

   public FluidState m_5888_(BlockState state) {
      return Fluids.f_76191_.m_76145_();
   }

   public static class Properties {
      boolean hasCollision = true;
      float destroyTime;
      float explosionResistance;
      SoundType soundType = SoundType.f_56742_;
      boolean isAir;

      public static Properties m_284310_() {
         return new Properties();
      }

      public static Properties m_60926_(BlockBehaviour block) {
         Properties from = block.f_60439_, copy = new Properties();
         copy.hasCollision = from.hasCollision;
         copy.destroyTime = from.destroyTime;
         copy.explosionResistance = from.explosionResistance;
         copy.soundType = from.soundType;
         copy.isAir = from.isAir;
         return copy;
      }

      public Properties m_60910_() {
         // Only turns off collision here; Minecraft's version also marks the block as not
         // occluding.
         hasCollision = false;
         return this;
      }

      public Properties m_60913_(float destroyTime, float explosionResistance) {
         this.destroyTime = destroyTime;
         this.explosionResistance = Math.max(0.0F, explosionResistance);
         return this;
      }

      public Properties m_60978_(float strength) {
         return m_60913_(strength, strength);
      }

      public Properties m_60918_(SoundType soundType) {
         this.soundType = soundType;
         return this;
      }

      public Properties m_280170_() {
         isAir = true;
         return this;
      }
   }
}
