package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

import com.ralriren.treasure.HellTreasure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Play;

// J01: the mod loads as Forge loads it; the items its creative tabs get work when used.
class LoadingTest extends HostTest {
   @Test
   void everyRegistryFillsAndTabsGetItems() {
      assertEquals(RalriRen.HELLSPAWN_SUIT.get(), BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("ralriren", "hellspawn_suit")));
      assertTrue(BuiltInRegistries.f_256780_.m_7804_(new ResourceLocation("ralriren", "vindicator")));
      assertFalse(host.creativeTabs.get(CreativeModeTabs.f_256797_).isEmpty());
      assertTrue(host.keyMappings.stream().anyMatch(k -> k.m_90860_().equals("key.ralriren.slot_z")));
      assertEquals(3, host.lootModifiers.size());
   }

   // The hell chest from its tab, used on the ground, stands on it facing the player, and the item is used up.
   @Test
   void hellChestFromItsTabPlaces() {
      BlockPos ground = new BlockPos(0, 63, 3);
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(host.creativeTabs.get(CreativeModeTabs.f_256791_).get(0)));
      host.useOn(ground, Direction.UP);
      BlockState chest = host.overworld.m_8055_(ground.m_7494_());
      assertEquals(HellTreasure.CHEST.get(), chest.m_60734_());
      assertEquals(Direction.NORTH, chest.m_61143_(ChestBlock.f_51478_));
      assertTrue(player.m_21205_().m_41619_());
      host.overworld.m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
   }

   // Each spawn egg from its tab, used on the ground, spawns its mob standing there.
   @Test
   void spawnEggsFromTheirTabSpawn() {
      BlockPos ground = new BlockPos(0, 63, 4);
      assertEquals(3, host.creativeTabs.get(CreativeModeTabs.f_256731_).size());
      for (ItemLike egg : host.creativeTabs.get(CreativeModeTabs.f_256731_)) {
         player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(egg));
         host.useOn(ground, Direction.UP);
         List<Mob> mobs = host.overworld.m_45976_(Mob.class, new AABB(ground.m_7494_()));
         assertEquals(1, mobs.size(), egg.toString());
         String id = BuiltInRegistries.f_257033_.m_7981_(egg.m_5456_()).toString();
         assertEquals(id.replace("_spawn_egg", ""), BuiltInRegistries.f_256780_.m_7981_(mobs.get(0).m_6095_()).toString());
         assertTrue(player.m_21205_().m_41619_());
         mobs.get(0).m_146870_();
         host.tick();
      }
   }

   // The start reads a player's lines: a mistyped key or tick count prints what was wrong and it reads on; a screen that opens
   // and closes is printed both times.
   @Test
   void theStartReadsOnPastMistakesAndShowsScreensClose() throws Exception {
      InputStream in = System.in;
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setIn(new ByteArrayInputStream("key skill_tree\ntick x\nkey skills\nkey skills\n".getBytes()));
      System.setOut(new PrintStream(printed, true));
      try {
         Play.main(new String[0]);
      } finally {
         System.setIn(in);
         System.setOut(out);
      }
      assertTrue(printed.toString().contains("? No key mapping skill_tree\n> tick x\n? For input string: \"x\"\n> key skills\n[screen] SkillTreeScreen\n> key skills\n[screen] none"), printed.toString());
   }
}
