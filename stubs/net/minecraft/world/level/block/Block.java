// Stand-in for Minecraft's Block: a block type with its properties' default state; state ids are handed out on first use.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
   private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();
   private BlockState defaultState;

   public Block(Properties properties) {
      super(properties);
      StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
      m_7926_(builder);
      List<Map<Property<?>, Comparable<?>>> combos = List.of(Map.of());
      for (Property<?> p : builder.properties()) {
         List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
         for (Map<Property<?>, Comparable<?>> combo : combos)
            for (Comparable<?> value : p.m_6908_()) {
               Map<Property<?>, Comparable<?>> more = new HashMap<>(combo);
               more.put(p, value);
               next.add(more);
            }
         combos = next;
      }
      Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
      for (Map<Property<?>, Comparable<?>> combo : combos) states.put(Map.copyOf(combo), new BlockState(this, combo, states));
      this.defaultState = states.get(Map.copyOf(combos.get(0)));
   }

   protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
   }

   protected final void m_49959_(BlockState state) {
      this.defaultState = state;
   }

   public final BlockState m_49966_() {
      return defaultState;
   }

   public BlockState m_5573_(BlockPlaceContext context) {
      return m_49966_();
   }

   public Item m_5456_() {
      return Item.f_41373_.getOrDefault(this, Items.f_41852_);
   }

   public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
      return new VoxelShape(List.of(new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0)));
   }

   // A stack dropped as an item at the middle of a block.
   public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
      // Drops at the exact centre, on either side and with no game rule check, while Minecraft's
      // popResource jitters the spot and drops only server-side when block drops are on.
      level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
   }

   public static synchronized int m_49956_(BlockState state) {
      // The first state asked about also gets 0, as null does, while Minecraft's ids come from its
      // fixed block state registry.
      return state == null ? 0 : STATE_IDS.computeIfAbsent(state, s -> STATE_IDS.size());
   }
}
