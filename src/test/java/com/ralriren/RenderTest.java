/*
 * Checks that the mod's renderers run by counting what one frame draws. Each test drives the host
 * and player inherited from HostTest, then calls byTexture, which reads the frame's vertex counts
 * and merges them by the texture path that texture cuts from each render type's text. The
 * assertions test whether a texture is present, or compare a count against a baseline taken
 * earlier. Exact totals are never checked, except that the finished suit must exceed 10000
 * vertices.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.ralriren.boss.AngelContent;
import com.ralriren.boss.BossContent;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.forge.ForgeContent;
import com.ralriren.nether.NetherContent;
import com.ralriren.network.SkillNetwork;
import com.ralriren.treasure.HellTreasure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// J86, J88, J89: what the renderers draw in a frame, counted per texture.
class RenderTest extends HostTest {
   // Vertices drawn in one frame per texture path, over all render types.
   static Map<String, Integer> byTexture() {
      // A TreeMap keeps the keys sorted, so iterating the keys gives the same order every time;
      // the suit test compares that key list to a one-element list.
      Map<String, Integer> out = new java.util.TreeMap<>();
      // Several render types can share one texture, so their counts are summed: two types drawing
      // the same png with 24 and 36 vertices give one entry of 60.
      host.frame().vertices().forEach((type, n) -> out.merge(texture(type), n, Integer::sum));
      return out;
   }

   /**
    * Looks for "texture[" in the type's text and returns what lies between it and the next ']', so
    * text containing "texture[a:b.png]" yields "a:b.png"; a type without that marker is keyed by
    * its whole text.
    */
   static String texture(RenderType type) {
      String s = type.toString();
      int at = s.indexOf("texture[");
      // 8 is the length of "texture[", so the substring starts just after the bracket.
      return at < 0 ? s : s.substring(at + 8, s.indexOf(']', at));
   }

   // J86 the bonded player renders as the suit: the skin alone before, the formation growing on it, then the suit's layers.
   @Test
   void bondedPlayerRendersAsTheSuit() {
      // Before bonding, the frame must use exactly one texture, and that key is taken as the
      // player's skin.
      Map<String, Integer> plain = byTexture();
      String skin = plain.keySet().iterator().next();
      assertEquals(1, plain.size());
      host.command("spawnproof bond ready");
      host.tick();
      host.press("summon", 1);
      host.tick(30);
      // Growth is measured on the skin's own key: 30 ticks after the summon press, the forming
      // suit must have added vertices under the skin texture.
      assertTrue(byTexture().get(skin) > plain.get(skin), byTexture().toString());
      host.tick(100);
      Map<String, Integer> suit = byTexture();
      // 100 ticks later the skin is gone from the frame and only the suit texture remains.
      assertEquals(List.of("ralriren:textures/entity/spawn_suit.png"), List.copyOf(suit.keySet()));
      assertTrue(suit.get("ralriren:textures/entity/spawn_suit.png") > 10000, suit.toString());
   }

   // J88 item renderers: the held item drawn through its client extension's renderer in the first-person hand.
   @Test
   void heldItemsDrawThroughTheirRenderers() {
      // Map.of throws on duplicate keys and iterates in no fixed order, so each item is checked on
      // its own. Several items share one texture, so only the presence of the texture is asserted.
      Map<Supplier<Item>, String> textures = Map.of(RalriRen.HELLSPAWN_KATANA, "ralriren:textures/item/katana_relics.png",
            RalriRen.BROKEN_KATANA_BLADE, "ralriren:textures/item/katana_relics.png", HellTreasure.CHEST_ITEM, "ralriren:textures/entity/hell_chest.png",
            HellTreasure.CORE, "ralriren:textures/entity/hell_core_light.png", RalriRen.SPAWN_TOKEN, "ralriren:textures/item/spawn_token.png",
            RalriRen.NECO_SHARD, "ralriren:textures/entity/spawn_suit.png");
      textures.forEach((item, texture) -> {
         player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item.get()));
         host.tick();
         assertTrue(byTexture().getOrDefault(texture, 0) > 0, item.get() + " " + byTexture());
      });
      // Action 8 assigns a skill, and 3 packs mode 1, slot 0 as mode * 3 + slot, as assign in
      // RulesSkillTest does. The mode press and the slot_z press then use that assignment.
      bonded();
      learn("spawn", "cloak", "axe");
      SkillNetwork.request(8, "ralriren:axe", 3, SkillTreeScreen.revision());
      host.tick(2);
      host.press("mode", 1);
      host.tick(4);
      host.press("slot_z", 1);
      host.tick(40);
      assertTrue(byTexture().getOrDefault("ralriren:textures/item/cloak_axe_repaint.png", 0) > 0, byTexture().toString());
   }

   // J89 entity renderers: each mod mob near the player adds its own textured mesh to the frame; the hell chest draws closed, then
   // (J69) its lid opens once the player opens it.
   @Test
   void modEntitiesRender() {
      // Two nether mobs share the suit texture, and the smith is expected under the vanilla
      // villager texture.
      Map<EntityType<?>, String> textures = Map.of(BossContent.VINDICATOR.get(), "ralriren:textures/entity/vindicator.png",
            AngelContent.ANGEL.get(), "ralriren:textures/entity/angel_material.png", AngelContent.ANGEL_FEMALE.get(), "ralriren:textures/entity/angel_female_material.png",
            NetherContent.MALEBOLGIA.get(), "ralriren:textures/entity/spawn_suit.png", NetherContent.FORSAKEN.get(), "ralriren:textures/entity/spawn_suit.png",
            ForgeContent.SMITH.get(), "minecraft:textures/entity/villager/villager.png");
      // One baseline is taken before any spawn, and each entity must raise its texture's count
      // strictly above it. Textures shared by two types are therefore compared against the same
      // starting value.
      Map<String, Integer> plain = byTexture();
      textures.forEach((type, texture) -> {
         Entity e = type.m_20615_(host.overworld);
         e.m_6034_(player.m_20185_(), 64, player.m_20189_() + 4);
         host.overworld.m_7967_(e);
         host.tick();
         Map<String, Integer> drawn = byTexture();
         assertTrue(drawn.getOrDefault(texture, 0) > plain.getOrDefault(texture, 0), type + " " + drawn);
         e.m_146870_();
         host.tick();
      });
      // The chest stack is used once to set the chest down and once on the chest itself. The
      // closed chest must be drawn with hell_chest.png, and ten ticks after the second use nothing
      // may be drawn with that texture.
      BlockPos at = new BlockPos(0, 64, 3);
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(HellTreasure.CHEST_ITEM.get()));
      host.useOn(at.m_7495_(), Direction.UP);
      host.tick();
      assertTrue(byTexture().getOrDefault("ralriren:textures/entity/hell_chest.png", 0) > 0, byTexture().toString());
      host.useOn(at, Direction.UP);
      host.tick(10);
      assertEquals(0, byTexture().getOrDefault("ralriren:textures/entity/hell_chest.png", 0), byTexture().toString());
      host.overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
   }
}
