// Stand-in for Minecraft's BlockState: a block with a value for each of its properties; each block makes all its states up front, so == compares them.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
   private final Block owner;
   private final Map<Property<?>, Comparable<?>> values;
   private final Map<Map<Property<?>, Comparable<?>>, BlockState> siblings;

   // siblings maps each combination of the block's property values to its one state.
   public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
      this.owner = owner;
      this.values = Map.copyOf(values);
      this.siblings = siblings;
   }

   public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
      return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
   }

   public Block m_60734_() {
      return owner;
   }

   public boolean m_60713_(Block block) {
      return owner == block;
   }

   public boolean m_204336_(TagKey<Block> tag) {
      return tag.contains(BuiltInRegistries.f_256975_.m_7981_(owner));
   }

   @SuppressWarnings("unchecked")
   public <T extends Comparable<T>> T m_61143_(Property<T> property) {
      Comparable<?> value = values.get(property);
      if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
      return (T)value;
   }

   public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
      if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
      if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
      Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
      next.put(property, value);
      return siblings.get(Map.copyOf(next));
   }

   public boolean m_60795_() {
      return owner.f_60439_.isAir;
   }

   public boolean m_155947_() {
      return owner instanceof EntityBlock;
   }

   public float m_60800_(BlockGetter level, BlockPos pos) {
      return owner.f_60439_.destroyTime;
   }

   public FluidState m_60819_() {
      return owner.m_5888_(this);
   }

   public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
      // Passes a null collision context where Minecraft passes an empty one, so an override that
      // reads the context fails here.
      return owner.m_5940_(this, level, pos, null);
   }

   public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
      return owner.m_5939_(this, level, pos, context);
   }

   public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
      // Uses a null context here too, unlike Minecraft's empty one.
      return m_60742_(level, pos, null);
   }

   public boolean m_280296_() {
      // Recomputed on every call and with no forced solid or non-solid setting, where Minecraft
      // works the flag out once per state.
      VoxelShape shape = m_60812_(null, BlockPos.f_121853_);
      if (shape.m_83281_()) return false;
      double x1 = 1, y1 = 1, z1 = 1, x2 = 0, y2 = 0, z2 = 0;
      for (AABB b : shape.m_83299_()) {
         x1 = Math.min(x1, b.f_82288_); y1 = Math.min(y1, b.f_82289_); z1 = Math.min(z1, b.f_82290_);
         x2 = Math.max(x2, b.f_82291_); y2 = Math.max(y2, b.f_82292_); z2 = Math.max(z2, b.f_82293_);
      }
      return (x2 - x1 + y2 - y1 + z2 - z1) / 3.0 >= 0.7291666666666666 || y2 - y1 >= 1.0;
   }

   public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
      // Counts a face as sturdy only when one box alone covers it; Minecraft also accepts a face
      // that several boxes cover together, such as two boxes over x 0 to 0.5 and 0.5 to 1.
      for (AABB b : m_60812_(level, pos).m_83299_()) {
         boolean spans = switch (face.m_122434_()) {
            case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1 && (face == Direction.EAST ? b.f_82291_ >= 1 : b.f_82288_ <= 0);
            case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1 && (face == Direction.UP ? b.f_82292_ >= 1 : b.f_82289_ <= 0);
            case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1 && (face == Direction.SOUTH ? b.f_82293_ >= 1 : b.f_82290_ <= 0);
         };
         if (spans) return true;
      }
      return false;
   }

   @Override
   public String toString() {
      return BuiltInRegistries.f_256975_.m_7981_(owner) + (values.isEmpty() ? "" : values.toString());
   }
}
