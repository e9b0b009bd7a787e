/*
 * Tests of how the world reacts to a bonded player: entities are spawned around the player in the
 * host's overworld, hit as the player would hit them, and the result is read back from bond data,
 * entity tags, dropped items, trade prices and cosmetics. The three helpers share one frame of
 * reference: `spawn` places at height 64 offset from the player, and `around` searches 40 blocks
 * out from the player's box. Each test calls `bonded()` before checking bonded behaviour. Flags
 * are checked both on the server and through `Bonding.data(host.localPlayer)`, so the test ticks
 * between acting and reading the client copy.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.Bonding;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SkillNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

// J61-J66: the world around the bonded player.
class WorldTest extends HostTest {
   <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
      // Creates the entity, moves it to the player's x/z plus the offset at y 64 with zero
      // rotation, then adds it to the level.
      T e = type.m_20615_(host.overworld);
      e.m_7678_(player.m_20185_() + dx, 64, player.m_20189_() + dz, 0, 0);
      host.overworld.m_7967_(e);
      return e;
   }

   <T extends Entity> List<T> around(Class<T> type) {
      return host.overworld.m_45976_(type, player.m_20191_().m_82400_(40));
   }

   // The player hits the entity as a melee attack does.
   void hit(LivingEntity target, float amount) {
      // Uses the player-attack damage source, so kill and threat logic sees the player as the
      // attacker.
      target.m_6469_(player.m_269291_().m_269075_(player), amount);
   }

   @Test
   void combatThreatFlag() { // J61
      bonded();
      host.tick(5);
      assertFalse(bond().m_128471_("HighCombatThreat"));
      // Four zombies are each hit once for 1 damage at distinct spots; the six ticks that follow
      // let the threat flag be computed and synced.
      for (int i = 0; i < 4; i++) hit(spawn(EntityType.f_20501_, 3 + i, 3), 1.0F);
      host.tick(6);
      assertTrue(bond().m_128471_("HighCombatThreat"));
      assertTrue(Bonding.data(host.localPlayer).m_128471_("HighCombatThreat"));
   }

   @Test
   void villageHunt() { // J62
      spawn(EntityType.f_20492_, 8, 0);
      host.tick(41);
      // Before bonding, 41 ticks near a villager must produce no mob tagged with a hunt owner.
      assertTrue(around(Mob.class).stream().noneMatch(m -> m.getPersistentData().m_128403_("SpawnHuntOwner")));
      bonded();
      host.tick(41);
      List<Mob> hunters = around(Mob.class).stream().filter(m -> m.getPersistentData().m_128403_("SpawnHuntOwner")).toList();
      assertFalse(hunters.isEmpty());
      // Every tagged hunter must be of the one entity type and already targeting the player.
      assertTrue(hunters.stream().allMatch(m -> m.m_6095_() == EntityType.f_20493_ && m.m_5448_() == player));
      assertTrue(chat().contains("illagers are hunting you"), chat());
   }

   @Test
   void villagerDiscount() { // J63
      Villager villager = spawn(EntityType.f_20492_, 2, 0);
      MerchantOffer offer = new MerchantOffer(new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42386_), 4, 1, 0.05F);
      MerchantOffer one = new MerchantOffer(new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42386_), 4, 1, 0.05F);
      MerchantOffer necro = host.trades.get(VillagerProfession.f_35589_).get(5).get(0).m_213663_(villager, villager.m_217043_());
      villager.m_6616_().addAll(List.of(offer, one, necro));
      int necroCost = necro.m_45358_().m_41613_();
      host.interact(villager);
      // Unbonded, the 10-item offer keeps its full price.
      assertEquals(10, offer.m_45358_().m_41613_());
      // Passing null as the trading player ends the trade session, which the last assertion shows
      // restores the base price.
      villager.m_7189_(null);
      bonded();
      learn("spawn", "cloak", "camo", "disguise");
      SkillNetwork.request(8, "ralriren:disguise", 5, SkillTreeScreen.revision());
      host.tick(4);
      host.press("mode", 1);
      host.tick(4);
      host.press("slot_c", 1);
      host.tick(4);
      host.interact(villager);
      // Disguised, prices drop by 20% rounded down: 10 gives 8, while the 1-item offer stays at 1
      // instead of flooring to 0.
      assertEquals(8, offer.m_45358_().m_41613_());
      assertEquals(1, one.m_45358_().m_41613_());
      assertEquals((int)Math.floor(necroCost * 0.8), necro.m_45358_().m_41613_());
      villager.m_7189_(null);
      assertEquals(10, offer.m_45358_().m_41613_());
   }

   @Test
   void animalSoul() { // J64
      var wolf = spawn(EntityType.f_20499_, 2, 0);
      wolf.m_6593_(Component.m_237113_("Rex"));
      host.tick();
      hit(wolf, 100.0F);
      ItemEntity soul = around(ItemEntity.class).stream().filter(i -> i.m_32055_().m_150930_(RalriRen.ANIMAL_SOUL.get())).findFirst().orElseThrow();
      // The soul stores the species id and an NBT snapshot of the wolf, including its custom name.
      assertEquals("minecraft:wolf", soul.m_32055_().m_41783_().m_128469_("AnimalSoul").m_128461_("Species"));
      CompoundTag data = soul.m_32055_().m_41783_().m_128469_("AnimalSoul").m_128469_("Data");
      assertTrue(data.m_128461_("CustomName").contains("Rex"));
      // List type 10 is NBT compound; the stored max-health base must equal the wolf's live value.
      assertTrue(data.m_128437_("Attributes", 10).stream().map(CompoundTag.class::cast)
            .anyMatch(a -> a.m_128461_("Name").equals("minecraft:generic.max_health") && a.m_128459_("Base") == wolf.m_21233_()), data.toString());
      hit(spawn(EntityType.f_20501_, 2, 0), 100.0F);
      // Killing a zombie adds no second soul, so only the wolf's drop is counted.
      assertEquals(1, around(ItemEntity.class).stream().filter(i -> i.m_32055_().m_150930_(RalriRen.ANIMAL_SOUL.get())).count());
   }

   @Test
   void necroEconomy() { // J65
      int dropped = 0;
      // Kills continue until a fragment drop appears, up to 100 tries; exactly one item entity is
      // then expected.
      for (int i = 0; i < 100 && dropped == 0; i++) {
         hit(spawn(EntityType.f_20495_, 2, 0), 100.0F);
         dropped = around(ItemEntity.class).stream().filter(e -> e.m_32055_().m_150930_(RalriRen.NECRO_FRAGMENT.get())).toList().size();
      }
      assertEquals(1, dropped);
      MerchantOffer offer = host.trades.get(VillagerProfession.f_35589_).get(5).get(0).m_213663_(player, player.m_217043_());
      assertTrue(offer.m_45368_().m_150930_(RalriRen.NECRO_FRAGMENT.get()));
      // The level-5 trade sells the fragment for 25 to 35 of the cost item.
      assertTrue(offer.m_45352_().m_150930_(Items.f_42616_) && offer.m_45352_().m_41613_() >= 25 && offer.m_45352_().m_41613_() <= 35);
      assertTrue(host.rareTrades.stream().anyMatch(t -> t.m_213663_(player, player.m_217043_()).m_45368_().m_150930_(RalriRen.NECRO_FRAGMENT.get())));
   }

   @Test
   void katanaAbsorption() { // J66
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RalriRen.HELLSPAWN_KATANA.get()));
      host.use();
      assertTrue(actionBar().contains("Only a bonded Hellspawn"), actionBar());
      bonded();
      host.tick(5);
      assertTrue(Bonding.data(host.localPlayer).m_128471_("KatanaCarried"));
      // Twenty ticks of use are too short: nothing is absorbed and the katana stays in hand.
      host.use(20);
      host.tick(30);
      assertFalse(Cosmetics.data(player).m_128469_("Owned").m_128471_("ralriren:hellspawn_katana_cosmetic"));
      assertTrue(player.m_21205_().m_150930_(RalriRen.HELLSPAWN_KATANA.get()));
      // Forty ticks absorb it: the cosmetic becomes owned, the hand empties and the carried flag
      // clears on the client.
      host.use(40);
      assertTrue(Cosmetics.data(player).m_128469_("Owned").m_128471_("ralriren:hellspawn_katana_cosmetic"));
      assertTrue(player.m_21205_().m_41619_());
      assertTrue(actionBar().contains("binds to your suit"), actionBar());
      host.tick(5);
      assertFalse(Bonding.data(host.localPlayer).m_128471_("KatanaCarried"));
   }
}
