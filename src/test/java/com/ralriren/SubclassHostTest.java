/*
 * Test helpers that act the way the client does: each one sends a skill request or presses a key
 * and then ticks the host so the server can handle it and sync back. `subclass` chains learn,
 * `choose` and a wait long enough for the change to finish.
 */
package com.ralriren;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.SuitModes;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.Subclasses;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

// Helpers for the slot abilities: choose a subclass as the skill tree does, equip as the loadout screen does, press a slot key.
abstract class SubclassHostTest extends HostTest {
   protected void subclass(String name) {
      learn("ralriren:" + name + "_subclass");
      choose(name);
      // Waits 5 ticks past `Subclasses.FORM` so the subclass change has finished before the test
      // goes on.
      host.tick(Subclasses.FORM + 5);
   }

   protected void choose(String name) {
      // An empty name sends an empty id. Otherwise the id is namespaced; the current revision from
      // `SkillTreeScreen` keeps the request from being refused as stale.
      SkillNetwork.request(12, name.isEmpty() ? "" : "ralriren:" + name + "_subclass", 0, SkillTreeScreen.revision());
      host.tick(3);
   }

   protected void equip(String id, int slot) {
      // Loadout index = mode × 3 + slot, three slots per suit mode; for example mode 1, slot 2
      // gives index 5.
      SkillNetwork.request(8, "ralriren:" + id, SuitModes.current(host.localPlayer) * 3 + slot, SkillTreeScreen.revision());
      host.tick(4);
   }

   protected <T extends Mob> T mob(EntityType<T> type, double dx, double dz) {
      T mob = type.m_20615_(host.overworld);
      // Placed at the player's height, offset by dx and dz, with yaw and pitch 0.
      mob.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz, 0.0F, 0.0F);
      host.overworld.m_7967_(mob);
      return mob;
   }

   protected void slot(int slot, int ticks) {
      // Slot 0, 1 and 2 map to `slot_z`, `slot_x` and `slot_c`; the extra tick lets the key
      // release be handled.
      host.press("slot_" + "zxc".charAt(slot), ticks);
      host.tick(ticks + 1);
   }
}
