// Stand-in for Minecraft's EnchantmentHelper: reads and writes a stack's "Enchantments" list of {id, lvl}, the levels an entity
// carries, and sums protection.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
   /**
    * Every stack's Enchantments list is read, even an enchanted book's, which Minecraft reads from
    * StoredEnchantments instead.
    */
   public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
      Map<Enchantment, Integer> levels = new LinkedHashMap<>();
      ListTag list = stack.m_41785_();
      for (int i = 0; i < list.size(); i++) {
         CompoundTag entry = list.m_128728_(i);
         Enchantment enchantment = BuiltInRegistries.f_256876_.m_7745_(ResourceLocation.m_135820_(entry.m_128461_("id")));
         if (enchantment != null) levels.put(enchantment, Math.max(0, Math.min(255, entry.m_128451_("lvl"))));
      }
      return levels;
   }

   /**
    * Books get an Enchantments list too, not Minecraft's StoredEnchantments.
    */
   public static void m_44865_(Map<Enchantment, Integer> levels, ItemStack stack) {
      ListTag list = new ListTag();
      levels.forEach((enchantment, level) -> {
         if (enchantment == null) return;
         CompoundTag entry = new CompoundTag();
         entry.m_128359_("id", String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment)));
         entry.m_128405_("lvl", level);
         list.add(entry);
      });
      if (!list.isEmpty()) stack.m_41784_().m_128365_("Enchantments", list);
      else if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
   }

   public static int m_44843_(Enchantment enchantment, ItemStack stack) {
      return m_44831_(stack).getOrDefault(enchantment, 0);
   }

   // The highest level of the enchantment on what the entity holds or wears.
   public static int m_44836_(Enchantment enchantment, LivingEntity entity) {
      int level = 0;
      // Every stack the entity gives here counts, while Minecraft checks only the slots the
      // enchantment applies to.
      for (ItemStack stack : entity.m_20158_()) level = Math.max(level, m_44843_(enchantment, stack));
      return level;
   }

   public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
      int points = 0;
      for (ItemStack stack : stacks)
         for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) points += e.getKey().m_7205_(e.getValue(), source);
      return points;
   }
}
