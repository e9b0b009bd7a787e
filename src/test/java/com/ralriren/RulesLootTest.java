/*
 * Checks the global loot modifiers the host decoded from data, and the trade price rules. Each
 * modifier is driven with Fixed, a random source that returns chosen values and counts its draws.
 * roll runs a modifier on an empty drop list under a loot context named by table, so a chance is
 * tested by drawing just below and exactly at its threshold. The tests reach the modifiers by
 * index, so they depend on the order asserted first.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralriren.common.NecroEconomy;
import com.ralriren.common.VillagerDiscount;
import com.ralriren.treasure.KatanaPieceLoot;
import com.ralriren.treasure.SpawnTokenLoot;
import com.ralriren.treasure.SpiritRelicLoot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;

import org.junit.jupiter.api.Test;

// Rules under J65, J70: loot modifiers from data, their chances, and trade prices.
class RulesLootTest extends HostTest {
   // A random that always draws the given float and int, counting the draws.
   static final class Fixed implements RandomSource {
      final float f;
      final int i;
      int draws;
      Fixed(float f, int i) { this.f = f; this.i = i; }
      /**
       * Each method counts one draw. This one always returns false, the int and long ones return
       * i, and the float and double ones return f.
       */
      public boolean m_188499_() { draws++; return false; }
      /**
       * bound is ignored, so callers get i even when it is not below bound.
       */
      public int m_188503_(int bound) { draws++; return i; }
      public long m_188505_() { draws++; return i; }
      public float m_188501_() { draws++; return f; }
      public double m_188500_() { draws++; return f; }
   }

   static List<Item> roll(IGlobalLootModifier modifier, String table, RandomSource random) {
      // Only the item of each produced stack is kept, so stack counts are not compared.
      return modifier.apply(new ObjectArrayList<>(), new LootContext(new ResourceLocation(table), random)).stream().map(ItemStack::m_41720_).toList();
   }

   @Test
   void modifiersDecodeFromDataInListOrder() {
      assertEquals(List.of(SpawnTokenLoot.class, KatanaPieceLoot.class, SpiritRelicLoot.class), host.lootModifiers.stream().map(Object::getClass).toList());
      // A katana modifier that gives only its type must fail to decode.
      assertThrows(JsonParseException.class, () -> KatanaPieceLoot.CODEC.decode(JsonParser.parseString("{\"type\":\"ralriren:katana_pieces\"}")));
   }

   @Test
   void spawnTokenChanceByTable() {
      IGlobalLootModifier tokens = host.lootModifiers.get(0);
      List<Item> one = List.of(RalriRen.SPAWN_TOKEN.get());
      // 0.899 yields a token and 0.9 does not, so the bastion chance is 0.9. The simple dungeon
      // pair fixes its chance at 0.3 the same way.
      assertEquals(one, roll(tokens, "ralriren:chests/bastion_treasure", new Fixed(0.899F, 0)));
      assertEquals(List.of(), roll(tokens, "ralriren:chests/bastion_treasure", new Fixed(0.9F, 0)));
      assertEquals(one, roll(tokens, "minecraft:chests/simple_dungeon", new Fixed(0.299F, 0)));
      assertEquals(List.of(), roll(tokens, "minecraft:chests/simple_dungeon", new Fixed(0.3F, 0)));
      for (String table : List.of("minecraft:chests/spawn_bonus_chest", "minecraft:entities/zombie", "ralriren:blocks/hell_chest")) {
         Fixed random = new Fixed(0.0F, 0);
         assertEquals(List.of(), roll(tokens, table, random));
         // Zero draws shows these tables are rejected before any roll.
         assertEquals(0, random.draws, table);
      }
   }

   @Test
   void katanaPiecesAndRelicsOnlyInModChests() {
      IGlobalLootModifier pieces = host.lootModifiers.get(1), relics = host.lootModifiers.get(2);
      // The float draw clears the chance at 0.049 but not at 0.05, and the int draw picks the
      // piece: 0 gives the blade, 1 the hilt and 2 the handle.
      assertEquals(List.of(RalriRen.BROKEN_KATANA_BLADE.get()), roll(pieces, "ralriren:chests/ruined_portal", new Fixed(0.049F, 0)));
      assertEquals(List.of(RalriRen.BROKEN_KATANA_HILT.get()), roll(pieces, "ralriren:chests/ruined_portal", new Fixed(0.0F, 1)));
      assertEquals(List.of(RalriRen.BROKEN_KATANA_HANDLE.get()), roll(pieces, "ralriren:chests/ruined_portal", new Fixed(0.0F, 2)));
      assertEquals(List.of(RalriRen.FLAMING_HEART.get()), roll(relics, "ralriren:chests/jungle_temple", new Fixed(0.049F, 3)));
      for (IGlobalLootModifier m : List.of(pieces, relics)) {
         assertEquals(List.of(), roll(m, "ralriren:chests/ruined_portal", new Fixed(0.05F, 0)));
         // NaN must yield nothing, the same as a draw at or above the chance.
         assertEquals(List.of(), roll(m, "ralriren:chests/ruined_portal", new Fixed(Float.NaN, 0)));
         // Only the ralriren chest tables qualify: the same path under minecraft, and a ralriren
         // blocks table, both yield nothing.
         assertEquals(List.of(), roll(m, "minecraft:chests/ruined_portal", new Fixed(0.0F, 0)));
         assertEquals(List.of(), roll(m, "ralriren:blocks/chests", new Fixed(0.0F, 0)));
      }
   }

   @Test
   void tradePrices() {
      // Worked values: 10 maps to 8 and 64 maps to 51, while 1 and 2 both map to 1.
      assertEquals(List.of(1, 1, 5, 8, 28, 51), List.of(1, 2, 7, 10, 35, 64).stream().map(VillagerDiscount::price).toList());
      // Int draws of 0 and 10 give costs of 25 and 35.
      MerchantOffer low = NecroEconomy.offer().m_213663_(player, new Fixed(0.0F, 0)), high = NecroEconomy.offer().m_213663_(player, new Fixed(0.0F, 10));
      assertEquals(25, low.m_45358_().m_41613_());
      assertEquals(35, high.m_45358_().m_41613_());
      assertTrue(high.m_45352_().m_150930_(Items.f_42616_) && high.m_45368_().m_150930_(RalriRen.NECRO_FRAGMENT.get()));
      // List equality compares the boxed values, so the third value must be exactly 0.05F.
      assertEquals(List.of(2, 30, 0.05F), List.of(high.m_45373_(), high.m_45379_(), high.m_45378_()));
   }
}
