/*
 * Builds chests, features, bosses and a forge site at far coordinates in the host's nether and
 * overworld, then loads chunks or ticks so the mod's handlers run. Results are checked on the
 * server and through the client's screens and rendered strings. `chest` makes a vanilla chest with
 * a loot table and a fixed seed, `near` finds entities in a box, `hold` uses an item for some
 * ticks, and `clickUpgrade` clicks the forge button. Most tests put back the blocks they placed,
 * since the host is shared.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.BossContent;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.client.HellForgeScreen;
import com.ralriren.client.RelicVisuals;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.forge.ForgeContent;
import com.ralriren.forge.HellSmith;
import com.ralriren.nether.Malebolgia;
import com.ralriren.network.SkillNetwork;
import com.ralriren.nether.NetherContent;
import com.ralriren.treasure.HellChestEntity;
import com.ralriren.treasure.HellTreasure;
import com.ralriren.treasure.SpawnTokens;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

// J67-J75: treasure, relics and the Hell Forge.
class TreasureTest extends HostTest {
   // A structure's chest as generation leaves it: a vanilla chest holding a loot table.
   ChestBlockEntity chest(ServerLevel level, BlockPos at, String table) {
      level.m_7731_(at, Blocks.f_50087_.m_49966_(), 2);
      ChestBlockEntity chest = (ChestBlockEntity)level.m_7702_(at);
      // Seed 7 fixes the loot rolls; `lootModifiers` overrides it per roll.
      chest.m_59626_(new ResourceLocation(table), 7L);
      return chest;
   }

   <T extends Entity> List<T> near(ServerLevel level, Class<T> type, BlockPos at, double r) {
      // The box around the block grows by r on every side, so the search area is a cube, not a
      // sphere.
      return level.m_45976_(type, new net.minecraft.world.phys.AABB(at).m_82400_(r));
   }

   void hold(Item item, int ticks) {
      // Replaces whatever is in the main hand, then holds use for the given ticks.
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
      host.use(ticks);
   }

   @Test
   void structureChestsBecomeHellChests() { // J67
      // a and c carry the nether bridge table and b a simple dungeon table; a's chunk is loaded
      // with the flag true and c's with false.
      BlockPos a = new BlockPos(4000, 64, 4000), b = a.m_7918_(2, 0, 0), c = a.m_7918_(0, 0, 20);
      chest(host.nether, a, "minecraft:chests/nether_bridge");
      chest(host.nether, b, "minecraft:chests/simple_dungeon");
      chest(host.nether, c, "minecraft:chests/nether_bridge");
      // Shifting by 4 turns a block coordinate into a chunk coordinate: 4000 >> 4 = 250.
      host.loadChunk(host.nether, a.m_123341_() >> 4, a.m_123343_() >> 4, true);
      host.loadChunk(host.nether, c.m_123341_() >> 4, c.m_123343_() >> 4, false);
      host.tick(2);
      // Only a becomes a hell chest, with the table moved into the mod's namespace; b (other
      // table) and c (chunk loaded with false) stay vanilla chests.
      HellChestEntity hell = assertInstanceOf(HellChestEntity.class, host.nether.m_7702_(a));
      assertEquals("ralriren:chests/nether_bridge", hell.m_187482_().m_128461_("LootTable"));
      assertTrue(hell.generated());
      assertTrue(host.nether.m_8055_(b).m_60713_(Blocks.f_50087_));
      assertTrue(host.nether.m_8055_(c).m_60713_(Blocks.f_50087_));
      for (BlockPos p : List.of(a, b, c)) host.nether.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
   }

   @Test
   void deepDarkHellChest() { // J68
      BlockPos at = new BlockPos(5000, -50, 5000);
      Registry<Biome> biomes = Registry.byKey(Registries.f_256952_, null);
      // Takes the biome from the registry, registering it first if it is missing.
      Holder<Biome> deep = biomes.m_7804_(Biomes.f_220594_.m_135782_()) ? biomes.m_246971_(Biomes.f_220594_) : biomes.register(Biomes.f_220594_.m_135782_(), new Biome());
      ResourceLocation feature = new ResourceLocation("ralriren", "deep_dark_hell_chest");
      // Clears the spot and the block above so only the biome decides whether the feature places.
      host.overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
      host.overworld.m_7731_(at.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
      // The feature refuses the spot until the chunk's biomes are all set to the biome held in
      // `deep`; then it places a hell chest with the ancient city table.
      assertFalse(host.placeFeature(host.overworld, feature, at, 3L));
      host.overworld.m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4).m_183442_((x, y, z, s) -> deep, null);
      assertTrue(host.placeFeature(host.overworld, feature, at, 3L));
      HellChestEntity hell = assertInstanceOf(HellChestEntity.class, host.overworld.m_7702_(at));
      assertEquals("ralriren:chests/ancient_city", hell.m_187482_().m_128461_("LootTable"));
      // Turns both blocks back to stone when done.
      host.overworld.m_7731_(at, Blocks.f_50069_.m_49966_(), 3);
      host.overworld.m_7731_(at.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
   }

   @Test
   void chestGuardAndFirstOpenAngel() { // J69
      BlockPos base = new BlockPos(6000, 64, 6000);
      // 150 chests 3 blocks apart along x cover x 6000 to 6447.
      for (int i = 0; i < 150; i++) chest(host.overworld, base.m_7918_(i * 3, 0, 0), "minecraft:chests/desert_pyramid");
      // + binds before >>, so the range is chunks 6000 >> 4 = 375 through 6450 >> 4 = 403.
      for (int cx = base.m_123341_() >> 4; cx <= base.m_123341_() + 450 >> 4; cx++) host.loadChunk(host.overworld, cx, base.m_123343_() >> 4, true);
      host.tick(25);
      // Loading these chunks brought at least one guard within 300 blocks of the row's middle.
      assertFalse(near(host.overworld, VindicatorBoss.class, base.m_7918_(225, 0, 0), 300).isEmpty());
      int angels = 0;
      // Opens the chests in turn, standing 2.5 blocks off in z, and stops at the first one that
      // brings an angel within 20 blocks; exactly one angel must come.
      for (int i = 0; i < 150 && angels == 0; i++) {
         BlockPos at = base.m_7918_(i * 3, 0, 0);
         player.m_6021_(at.m_123341_() + 0.5, 64, at.m_123343_() + 2.5);
         host.useOn(at, net.minecraft.core.Direction.UP);
         angels = near(host.overworld, AngelBoss.class, at, 20).size();
      }
      assertEquals(1, angels);
      for (int i = 0; i < 150; i++) host.overworld.m_7731_(base.m_7918_(i * 3, 0, 0), Blocks.f_50016_.m_49966_(), 3);
   }

   // J67 the player's way: the hell chest a structure chest became opens in a screen with the loot its modifiers rolled; a
   // shift-click takes a stack and puts one back, closing shuts the lid on the client, and mining the chest drops it and what it holds.
   @Test
   void openTakeCloseAndMineAHellChest() {
      BlockPos at = player.m_20183_().m_7918_(2, 0, 0);
      chest(host.overworld, at, "minecraft:chests/desert_pyramid");
      host.loadChunk(host.overworld, 0, 0, true);
      host.tick(2);
      // Five of one item go into the player's inventory to be shift-clicked into the chest.
      player.m_150109_().m_36054_(new ItemStack(Items.f_42406_, 5));
      host.useOn(at, Direction.UP);
      // 12 ticks let the client's lid open fully, to 1.0.
      host.tick(12);
      ContainerScreen screen = assertInstanceOf(ContainerScreen.class, host.minecraft.f_91080_);
      assertTrue(host.frame().strings().contains("Hell Chest"));
      ChestBlockEntity lid = (ChestBlockEntity)host.minecraft.f_91073_.m_7702_(at);
      assertEquals(1.0F, lid.m_6683_(1.0F));
      Slot token = screen.m_6262_().f_38839_.stream().filter(s -> s.m_7993_().m_150930_(RalriRen.SPAWN_TOKEN.get())).findFirst().orElseThrow();
      // Sneak is held so the clicks below are shift-clicks.
      host.press("key.sneak", 2);
      // The 176 × 168 container panel is centered, so a slot's screen point is the panel's left
      // edge plus the slot x plus 8 for the middle of a 16-pixel slot; with a width of 480 the
      // left edge is (480 − 176) / 2 = 152.
      screen.m_6375_((screen.f_96543_ - 176) / 2 + token.f_40220_ + 8, (screen.f_96544_ - 168) / 2 + token.f_40221_ + 8, 0);
      Slot bread = screen.m_6262_().f_38839_.stream().filter(s -> s.m_7993_().m_150930_(Items.f_42406_)).findFirst().orElseThrow();
      screen.m_6375_((screen.f_96543_ - 176) / 2 + bread.f_40220_ + 8, (screen.f_96544_ - 168) / 2 + bread.f_40221_ + 8, 0);
      // The token moved to the inventory and all five items moved into the chest.
      assertEquals(1, player.m_150109_().m_18947_(RalriRen.SPAWN_TOKEN.get()));
      assertEquals(0, player.m_150109_().m_18947_(Items.f_42406_));
      // Expected drops: the chest item first, then each non-empty slot of the 27 chest slots in
      // order.
      List<Item> left = new java.util.ArrayList<>(List.of(HellTreasure.CHEST_ITEM.get()));
      screen.m_6262_().f_38839_.subList(0, 27).stream().filter(s -> !s.m_7993_().m_41619_()).forEach(s -> left.add(s.m_7993_().m_41720_()));
      assertTrue(left.contains(Items.f_42406_));
      host.tick(2);
      // The inventory key closes the screen and the lid falls back to 0.
      host.press("inventory", 1);
      host.tick(12);
      assertEquals(null, host.minecraft.f_91080_);
      assertEquals(0.0F, lid.m_6683_(1.0F));
      assertTrue(host.breakBlock(at));
      // Mining drops exactly that list, in that order.
      assertEquals(left, near(host.overworld, ItemEntity.class, at, 1.5).stream().map(e -> e.m_32055_().m_41720_()).toList());
   }

   // J70 the player's way: chests opened with the mod's tables hold spawn tokens, katana pieces and spirit relics at their chances.
   @Test
   void lootModifiers() {
      int tokens = 0, pieces = 0, relics = 0;
      BlockPos at = player.m_20183_().m_7918_(2, 0, 0);
      for (int roll = 0; roll < 400; roll++) {
         // Each of the 400 rolls rebuilds the chest with the mod's table and seed roll + 1, so
         // every opening rolls fresh loot.
         chest(host.overworld, at, "ralriren:chests/nether_bridge").m_59626_(new ResourceLocation("ralriren", "chests/nether_bridge"), roll + 1L);
         host.useOn(at, Direction.UP);
         for (Slot slot : player.f_36096_.f_38839_.subList(0, 27)) {
            ItemStack s = slot.m_7993_();
            // Counts tokens, the three katana pieces, and any other non-empty stack as a relic,
            // then empties the slot.
            if (s.m_150930_(RalriRen.SPAWN_TOKEN.get())) tokens++;
            else if (s.m_41720_() == RalriRen.BROKEN_KATANA_BLADE.get() || s.m_41720_() == RalriRen.BROKEN_KATANA_HILT.get() || s.m_41720_() == RalriRen.BROKEN_KATANA_HANDLE.get()) pieces++;
            else if (!s.m_41619_()) relics++;
            slot.m_5852_(ItemStack.f_41583_);
         }
         host.overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
      }
      // The ranges leave room for random spread over 400 chests.
      assertTrue(tokens > 330 && tokens < 390, "tokens " + tokens);
      assertTrue(pieces > 5 && pieces < 40 && relics > 5 && relics < 40, pieces + " " + relics);
   }

   @Test
   void hellCoreDrops() { // J71
      int cores = 0;
      // Spawns up to 200 bosses, each set to 0.5 health and hit for 50, stopping at the first that
      // drops a core; every non-player entity nearby is removed each round.
      for (int i = 0; i < 200 && cores == 0; i++) {
         VindicatorBoss boss = BossContent.VINDICATOR.get().m_20615_(host.overworld);
         boss.m_7678_(player.m_20185_() + 3, 64, player.m_20189_(), 0, 0);
         host.overworld.m_7967_(boss);
         boss.m_21153_(0.5F);
         boss.m_6469_(player.m_269291_().m_269075_(player), 50.0F);
         cores = (int)near(host.overworld, ItemEntity.class, player.m_20183_(), 10).stream().filter(e -> e.m_32055_().m_150930_(HellTreasure.CORE.get())).count();
         for (Entity e : near(host.overworld, Entity.class, player.m_20183_(), 10)) if (e != player) e.m_146870_();
      }
      assertEquals(1, cores);
   }

   @Test
   void spawnToken() { // J72
      // Using a token for 25 ticks adds 1 to the balance and uses up the stack.
      hold(RalriRen.SPAWN_TOKEN.get(), 25);
      assertEquals(1, SpawnTokens.balance(player));
      assertTrue(player.m_21205_().m_41619_());
   }

   @Test
   void spiritRelics() throws ReflectiveOperationException { // J73
      // Unbonded, absorption is refused and the relic stays in hand.
      hold(RalriRen.ALL_SEEING.get(), 25);
      assertTrue(actionBar().contains("Only a bonded Hellspawn can absorb"), actionBar());
      assertEquals(1, player.m_21205_().m_41613_());
      bonded();
      for (Item relic : List.of(RalriRen.ALL_SEEING.get(), RalriRen.DEMON_PARASITE.get(), RalriRen.HEADLESS_SNAKE.get(), RalriRen.FLAMING_HEART.get())) {
         hold(relic, 25);
         assertTrue(player.m_21205_().m_41619_());
      }
      // All four relics were absorbed and the client's copy holds one entry each.
      assertEquals(4, Bonding.data(host.localPlayer).m_128469_("Relics").m_128431_().size());
      hold(RalriRen.ALL_SEEING.get(), 25);
      assertTrue(actionBar().contains("already absorbed"), actionBar());
      BlockPos at = player.m_20183_().m_7918_(4, 0, 0);
      chest(host.overworld, at, "minecraft:chests/simple_dungeon");
      learn("spawn", "default", "life_detect");
      // Equips life_detect into slot 1 in the same way as `SubclassHostTest.equip` in mode 0, then
      // fires it with `slot_x`.
      SkillNetwork.request(8, "ralriren:life_detect", 1, SkillTreeScreen.revision());
      host.tick(4);
      host.press("slot_x", 1);
      host.tick(25);
      Field seen = RelicVisuals.class.getDeclaredField("chests");
      seen.setAccessible(true);
      // The private static `chests` list of `RelicVisuals` holds exactly the chest placed 4 blocks
      // away.
      assertEquals(List.of(at), seen.get(null));
      host.overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
   }

   @Test
   void hellForgeUpgradesTheAxe() { // J74
      bonded();
      learn("spawn", "cloak", "axe", "hell_recall");
      HellSmith smith = ForgeContent.SMITH.get().m_20615_(host.overworld);
      smith.m_7678_(player.m_20185_() + 3, 64, player.m_20189_(), 0, 0);
      host.overworld.m_7967_(smith);
      host.interact(smith);
      host.tick(2);
      assertInstanceOf(HellForgeScreen.class, host.minecraft.f_91080_);
      // With no core carried the screen shows 0 of 1 and the upgrade click does nothing.
      assertTrue(host.frame().strings().contains("Hell Core  0 / 1"));
      clickUpgrade();
      assertFalse(CapeAxe.hellforged(player));
      // After a core is added the screen is reopened; the click forges the axe, takes the core and
      // shows the forged text.
      player.m_150109_().m_36054_(new ItemStack(HellTreasure.CORE.get()));
      host.interact(smith);
      host.tick(6);
      clickUpgrade();
      assertTrue(CapeAxe.hellforged(player));
      assertEquals(0, player.m_150109_().m_18947_(HellTreasure.CORE.get()));
      assertTrue(host.frame().strings().stream().anyMatch(s -> s.contains("Forged forever")));
   }

   void clickUpgrade() {
      int w = host.minecraft.f_91080_.f_96543_, h = host.minecraft.f_91080_.f_96544_;
      // Scales the 426 × 292 panel down to fit with 20- and 16-pixel margins, never above 1; for
      // 480 × 270 that is min(1, 1.08, 0.87) = 0.87.
      float scale = Math.min(1.0F, Math.min((w - 20) / 426.0F, (h - 16) / 292.0F));
      int ox = (int)((w - 426 * scale) / 2.0F), oy = (int)((h - 292 * scale) / 2.0F);
      // The button sits at panel point (213, 259), the horizontal middle near the bottom, scaled
      // and offset like the panel.
      host.minecraft.f_91080_.m_6375_(ox + 213 * scale, oy + 259 * scale, 0);
      host.tick(2);
   }

   @Test
   void forgeSiteRebuilt() { // J75
      BlockPos anchor = new BlockPos(7000, 64, 7000);
      Malebolgia m = NetherContent.MALEBOLGIA.get().m_20615_(host.nether);
      m.setAnchor(anchor);
      m.m_7678_(anchor.m_123341_(), 100, anchor.m_123343_(), 0, 0);
      host.nether.m_7967_(m);
      player.m_8999_(host.nether, anchor.m_123341_() + 0.5, 64, anchor.m_123343_() + 0.5, 0, 0);
      // With the player at the anchor, 101 ticks build the forge site 18 blocks east of the
      // anchor.
      host.tick(101);
      BlockPos home = anchor.m_7918_(18, 0, 0);
      assertTrue(host.nether.m_8055_(home.m_7495_()).m_60713_(Blocks.f_50737_));
      List<HellSmith> smiths = near(host.nether, HellSmith.class, home, 8);
      assertEquals(1, smiths.size());
      // Removing the smith is undone: 100 ticks later exactly one smith is back within 8 blocks.
      smiths.get(0).m_146870_();
      host.tick(100);
      assertEquals(1, near(host.nether, HellSmith.class, home, 8).size());
   }
}
