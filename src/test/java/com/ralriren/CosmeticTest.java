/*
 * Opens the cosmetics screen on a bonded player, steps through it with ProgressionTest.panel
 * calls, and after each step reads the screen's static feedback text and the selected looks. A
 * suit look is refused, then unlocked once shards are in the inventory, the catalog's axe look is
 * equipped, and the suit goes back to the default.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.CosmeticScreen;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

// J17: the cosmetic collection.
class CosmeticTest extends HostTest {
   // J17 unlock a suit look with a Neco shard (refused without), equip a datapack axe look, reset to default.
   @Test
   void unlockEquipAndReset() {
      bonded();
      host.press("cosmetics", 1);
      host.tick(4);
      assertInstanceOf(CosmeticScreen.class, host.minecraft.f_91080_);
      assertTrue(CosmeticCatalog.entries(host.localPlayer).containsKey("ralriren:test_bone_axe"));
      ProgressionTest.panel(470, 316, 430, 85);
      ProgressionTest.panel(470, 316, 430, 85);
      ProgressionTest.panel(470, 316, 300, 125);
      assertEquals("You need one Necro Shard.", CosmeticScreen.feedback);
      // Two shards go in so that the repeated call at the same point can succeed; the shard count
      // read later is 0.
      player.m_150109_().m_36054_(new ItemStack(RalriRen.NECO_SHARD.get(), 2));
      host.tick(2);
      ProgressionTest.panel(470, 316, 300, 125);
      assertEquals("Unlocked and equipped: Ninja Spawn", CosmeticScreen.feedback);
      assertEquals(CosmeticCatalog.NINJA, Cosmetics.selected(player, "suit").id());
      ProgressionTest.panel(470, 316, 255, 190);
      ProgressionTest.panel(470, 316, 300, 230);
      assertEquals("ralriren:test_bone_axe", Cosmetics.selected(player, "axe").id());
      assertEquals(0, Cosmetics.shards(player));
      ProgressionTest.panel(470, 316, 300, 265);
      assertEquals(CosmeticCatalog.SUIT, Cosmetics.selected(player, "suit").id());
      // The server player and the local player must both show the default suit after the reset.
      assertEquals(CosmeticCatalog.SUIT, Cosmetics.selected(host.localPlayer, "suit").id());
   }
}
