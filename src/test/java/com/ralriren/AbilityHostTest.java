package com.ralriren;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

// Helpers of the slot ability tests: learning and equipping abilities, mobs, necroplasm.
abstract class AbilityHostTest extends HostTest {
   // Bonded, the nodes learned, the last one put in socket mode * 3 + slot as the loadout screen (O) does, then the mode key
   // pressed until that mode is current.
   void equip(int socket, String... ids) {
      bonded();
      learn("spawn");
      learn(ids);
      SkillNetwork.request(8, "ralriren:" + ids[ids.length - 1], socket, SkillTreeScreen.revision());
      host.tick(4);
      for (int i = 0; i < 3 && bond().m_128451_("Mode") != socket / 3; i++) {
         host.press("mode", 1);
         host.tick(4);
      }
   }

   <T extends Mob> T mob(EntityType<T> type, double x, double z) {
      T mob = type.m_20615_(host.overworld);
      mob.m_7678_(x, 64, z, 180.0F, 0.0F);
      host.overworld.m_7967_(mob);
      return mob;
   }

   // Food below 18, so neither food nor necroplasm regenerates on its own.
   void hungry() {
      player.m_36399_(40.0F);
      host.tick(10);
   }

   int necro() {
      return bond().m_128451_("Necroplasm");
   }

   void slot(String key) {
      host.press(key, 1);
      host.tick(4);
   }
}
