/*
 * Checks the mod's loaded data. Each id in NAMED must exist among the skill nodes, and a bonded
 * player with ample tokens and levels must reach every node's full tier count by buying through
 * skill network requests. Four damage types and one entity tag entry must also be registered. The
 * buying test repeats passes over all nodes, so a prerequisite bought late in one pass unlocks its
 * dependents in the next.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

import org.junit.jupiter.api.Test;

// The mod's data: the nodes the code names load, a fresh bonded player can buy every node, and the damage types and tags are found.
class DataTest extends HostTest {
   /**
    * Ids without their namespace; the check adds "ralriren:" before looking each one up.
    */
   private static final List<String> NAMED = List.of("spawn", "default", "cloak", "hell_chains", "suit_off", "battle_mode", "cocoon",
         "knight_subclass", "ninja_subclass", "shadow_subclass", "warhead", "fighting_spirit", "battlefield_control", "interrogated",
         "flash_step", "shadow_step", "darkness_envelopment", "shadow_walk", "necro_incinerate", "defy_death", "hostage", "ambush",
         "slashing_flurry", "fury", "pierce", "street_fight", "tight_grip", "hell_jump", "necro_blast", "shell_shock", "heavy_hitter",
         "axe", "disguise", "heal", "hell_recall", "critical_opening", "hellbreaker", "superhuman_reflexives");

   @Test
   void everyNodeLoadsAndIsBoughtInTheTree() {
      Map<String, SkillDefinitions.Node> nodes = SkillDefinitions.nodes();
      for (String id : NAMED) assertTrue(nodes.containsKey("ralriren:" + id), id);
      bonded();
      // Redeems the sum of every tier's token cost across all nodes, so no purchase fails for lack
      // of tokens, whatever order the purchases run in.
      redeem(nodes.values().stream().flatMap(n -> n.tiers().stream()).mapToInt(SkillDefinitions.Tier::tokenCost).sum());
      player.m_6749_(1000);
      host.tick(2);
      // Repeats passes until one raises no rank: a node blocked in this pass, for example by a
      // prerequisite that comes later in the map's order, is tried again in the next pass.
      for (boolean bought = true; bought; ) {
         bought = false;
         for (SkillDefinitions.Node n : nodes.values()) {
            int rank = SkillProgress.rank(player, n.id());
            if (!SkillProgress.blocked(player, n, nodes).isEmpty()) continue;
            // The rank sent is read from the local player, not from the server player.
            SkillNetwork.request(1, n.id(), SkillProgress.rank(host.localPlayer, n.id()), SkillTreeScreen.revision());
            host.tick(4);
            bought |= SkillProgress.rank(player, n.id()) > rank;
         }
      }
      for (SkillDefinitions.Node n : nodes.values()) assertEquals(n.tiers().size(), SkillProgress.rank(player, n.id()), n.id());
   }

   @Test
   void damageTypesAndTagsAreFound() {
      Registry<DamageType> types = Registry.byKey(Registries.f_268580_, null);
      for (String id : List.of("bleeding", "chain_slash", "chain_burn", "vindicator_screech"))
         assertTrue(types.m_7804_(new ResourceLocation("ralriren", id)), id);
      TagKey<?> bosses = TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("entity_type")), new ResourceLocation("ralriren", "bosses"));
      assertTrue(bosses.contains(new ResourceLocation("ralriren", "vindicator")));
   }
}
