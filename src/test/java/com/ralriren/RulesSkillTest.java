/*
 * Drives skill purchases, subclass switches and loadout assignment through SkillNetwork.request,
 * waiting four ticks after each so the server's answer is in place before the assertions. Refusals
 * show in the action bar, or as unchanged ranks, levels, token balance or loadouts. Action 1 buys,
 * 8 assigns and 12 switches subclass, and each request carries SkillTreeScreen.revision; a stale
 * revision string changes nothing. The definition tests break one field of the JSON
 * SkillDefinitions.json returns and expect SkillDefinitions.parse to throw.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpawnTokens;

import org.junit.jupiter.api.Test;

// Rules under J13/J14: skill purchases and revisions, loadout assignment, skill data limits.
class RulesSkillTest extends HostTest {
   private void send(int action, String id, int rank, String revision) {
      SkillNetwork.request(action, id, rank, revision);
      host.tick(4);
   }

   private void buy(String id) {
      // Sends the rank the client currently sees, so the request names the rank being bought from.
      send(1, id, SkillProgress.rank(host.localPlayer, id), SkillTreeScreen.revision());
   }

   private void assign(String id, int mode, int slot) {
      // Three slots per mode: mode 2, slot 1 travels as 7.
      send(8, id, mode * 3 + slot, SkillTreeScreen.revision());
   }

   @Test
   void purchaseNeedsBondPrerequisiteCurrentRevisionAndRank() {
      buy("ralriren:spawn");
      assertTrue(actionBar().contains("Bond with the suit first"), actionBar());
      bonded();
      player.m_6749_(5);
      host.tick(4);
      buy("ralriren:default");
      assertTrue(actionBar().contains("Requires Hellspawn 1"), actionBar());
      send(1, "ralriren:spawn", 0, "stale-revision");
      // The stale revision is refused and the rank stays 0.
      assertEquals(0, SkillProgress.rank(player, "ralriren:spawn"));
      send(1, "ralriren:spawn", 0, SkillTreeScreen.revision());
      // The repeat still claims rank 0 after the first purchase. Rank stays 1 and f_36078_ stays
      // 4, so the repeat is not charged.
      send(1, "ralriren:spawn", 0, SkillTreeScreen.revision());
      assertEquals(1, SkillProgress.rank(player, "ralriren:spawn"));
      assertEquals(4, player.f_36078_);
      buy("ralriren:spawn");
      assertTrue(actionBar().contains("Fully learned"), actionBar());
      // f_36078_ is unchanged after the "Fully learned" refusal, so a refusal takes no levels.
      assertEquals(4, player.f_36078_);
   }

   // A root is priced in Spawn Tokens: refused without one, bought with a redeemed token, levels untouched.
   @Test
   void rootsCostSpawnTokens() {
      bonded();
      learn("spawn");
      int levels = player.f_36078_;
      buy("ralriren:default");
      assertTrue(actionBar().contains("Need 1 Spawn Token"), actionBar());
      assertEquals(0, SkillProgress.rank(player, "ralriren:default"));
      // Redeeming gives a balance of 1, which the purchase then spends back to 0 while levels stay
      // as they were.
      redeem(1);
      assertEquals(1, SpawnTokens.balance(player));
      buy("ralriren:default");
      assertEquals(1, SkillProgress.rank(player, "ralriren:default"));
      assertEquals(0, SpawnTokens.balance(player));
      assertEquals(levels, player.f_36078_);
   }

   @Test
   void subclassSkillsNeedTheirSubclassOwnedAndActive() {
      bonded();
      learn("spawn");
      buy("ralriren:warhead");
      assertTrue(actionBar().contains("Unlock the parent subclass first"), actionBar());
      // The refusal grants nothing else either: shadow_step is still rank 0.
      assertEquals(0, SkillProgress.rank(player, "ralriren:shadow_step"));
      learn("ninja_subclass", "knight_subclass", "warhead");
      assertEquals(1, SkillProgress.rank(player, "ralriren:shadow_step"));
      assertEquals(1, SkillProgress.rank(player, "ralriren:warhead"));
      // warhead is owned at rank 1, yet it is not in effect until its subclass is the active one.
      assertFalse(SkillProgress.has(player, "warhead"));
      send(12, Subclasses.SHADOW, 0, SkillTreeScreen.revision());
      // Asking for SHADOW starts no change, and neither does KNIGHT with a stale revision; only
      // the current revision starts it.
      assertFalse(Subclasses.changing(player));
      send(12, Subclasses.KNIGHT, 0, "stale-revision");
      assertFalse(Subclasses.changing(player));
      send(12, Subclasses.KNIGHT, 0, SkillTreeScreen.revision());
      // The switch completes within 110 ticks, turning on warhead and turning off shadow_step.
      host.tick(110);
      assertTrue(SkillProgress.has(player, "warhead"));
      assertFalse(SkillProgress.has(player, "shadow_step"));
   }

   @Test
   void loadoutAssignmentFollowsModesAndSwaps() {
      bonded();
      learn("spawn", "default", "heal", "cloak", "axe", "hell_chains", "pierce");
      assign("ralriren:axe", 0, 0);
      // The axe is refused in mode 0 but accepted in mode 1, slot 1; pierce is refused in mode 1,
      // slot 0.
      assertEquals("", AbilityLoadouts.get(player, 0, 0));
      assign("ralriren:axe", 1, 1);
      assertEquals("ralriren:axe", AbilityLoadouts.get(player, 1, 1));
      assign("ralriren:pierce", 1, 0);
      assertEquals("", AbilityLoadouts.get(player, 1, 0));
      assign("ralriren:heal", 2, 0);
      assertEquals("ralriren:heal", AbilityLoadouts.get(player, 2, 0));
      // pierce already sits in mode 2, slot 1 without being assigned by this test.
      assertEquals("ralriren:pierce", AbilityLoadouts.get(player, 2, 1));
      assign("ralriren:pierce", 2, 0);
      // Assigning pierce to slot 0 of the same mode swaps the two, so heal moves to slot 1.
      assertEquals("ralriren:pierce", AbilityLoadouts.get(player, 2, 0));
      assertEquals("ralriren:heal", AbilityLoadouts.get(player, 2, 1));
      // An empty id clears the slot.
      assign("", 2, 1);
      assertEquals("", AbilityLoadouts.get(player, 2, 1));
      send(8, "ralriren:heal", 3, "stale-revision");
      // 3 is mode 1, slot 0; with a stale revision the slot stays empty.
      assertEquals("", AbilityLoadouts.get(player, 1, 0));
   }

   private static void refused(Consumer<JsonObject> change) {
      // Each call parses a fresh copy, so one change never carries into the next check.
      JsonObject all = JsonParser.parseString(SkillDefinitions.json()).getAsJsonObject();
      change.accept(all);
      assertThrows(IllegalArgumentException.class, () -> SkillDefinitions.parse(all.toString()));
   }

   private static JsonObject node(JsonObject all, String id) {
      return all.getAsJsonObject("ralriren:" + id);
   }

   @Test
   void definitionsRefuseBadFields() {
      // Parsing the JSON unchanged must give back exactly the loaded node ids.
      assertEquals(SkillDefinitions.nodes().keySet(), SkillDefinitions.parse(SkillDefinitions.json()).keySet());
      // Each lambda breaks one thing. Examples are an id key with a space, an 81-character name, a
      // cost of 1001, a negative fist_base, an unknown prerequisite, a rank-2 demand on spawn, and
      // spawn requiring default, which already requires spawn.
      refused(all -> all.add("Bad Id!", node(all, "spawn")));
      refused(all -> node(all, "spawn").addProperty("name", "x".repeat(81)));
      refused(all -> node(all, "spawn").addProperty("page", 3));
      refused(all -> node(all, "spawn").getAsJsonObject("icon").add("uv", JsonParser.parseString("[250, 0, 16, 16]")));
      refused(all -> node(all, "spawn").add("tiers", new JsonArray()));
      refused(all -> tier(all, "default").addProperty("currency", "emeralds"));
      refused(all -> tier(all, "default").addProperty("cost", 1001));
      refused(all -> tier(all, "default").getAsJsonObject("effects").addProperty("unknown_effect", 1));
      refused(all -> tier(all, "default").getAsJsonObject("effects").addProperty("fist_base", -1));
      refused(all -> node(all, "heal").getAsJsonObject("active").addProperty("handler", "teleport"));
      refused(all -> node(all, "heal").getAsJsonObject("active").add("modes", JsonParser.parseString("[3]")));
      refused(all -> node(all, "default").getAsJsonObject("prerequisites").addProperty("ralriren:spawn", 2));
      refused(all -> node(all, "default").getAsJsonObject("prerequisites").addProperty("ralriren:missing", 1));
      refused(all -> node(all, "spawn").getAsJsonObject("prerequisites").addProperty("ralriren:default", 1));
      refused(all -> node(all, "heal").addProperty("granted", true));
      refused(all -> node(all, "warhead").addProperty("subclass", "ralriren:cloak"));
      refused(all -> node(all, "warhead").getAsJsonObject("prerequisites").addProperty("ralriren:flash_step", 1));
      refused(all -> tier(all, "ninja_subclass").getAsJsonObject("effects").addProperty("health", 1));
      refused(all -> {
         // 256 extra copies of spawn must push the node count past what parse accepts.
         for (int i = 0; i < 256; i++) all.add("ralriren:copy_" + i, node(all, "spawn"));
      });
   }

   private static JsonObject tier(JsonObject all, String id) {
      // Returns the first tier of the node, which the refusals above modify.
      return node(all, id).getAsJsonArray("tiers").get(0).getAsJsonObject();
   }
}
