package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.ralriren.client.SceneMusic;
import com.ralriren.common.Bonding;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// J08, J85, J86, J90: what the client shows, as rectangles, vertices and sounds.
class ClientMoreTest extends SubclassHostTest {
   private static List<GuiGraphics.Fill> fills(int rgb) {
      return host.frame().fills().stream().filter(f -> (f.color() & 0xFFFFFF) == rgb).toList();
   }

   // J85 ability HUD: half of a 600-tick shadow walk cooldown shades half of the ability icon's 28 rows.
   @Test
   void shadowWalkShadeTracksItsCooldown() {
      bonded();
      learn("spawn");
      subclass("shadow");
      learn("shadow_walk");
      equip("shadow_walk", 1);
      slot(1, 1);
      host.tick(3);
      slot(1, 1);
      assertEquals(600, bond().m_128451_("ShadowWalkCooldown"), 3);
      host.tick(300);
      List<GuiGraphics.Fill> shade = fills(-855110893 & 0xFFFFFF);
      assertEquals(1, shade.size(), shade.toString());
      assertEquals(14, shade.get(0).height(), 1);
   }

   // J85 incubation overlay: by day the warm tint covers the screen while the bond incubates, and not before.
   @Test
   void incubationOverlayDraws() {
      for (int i = 0; i < 24000 && host.minecraft.f_91073_.m_104805_(1.0F) < 0.9F; i++) host.tick();
      assertTrue(fills(0xFFF2CA).isEmpty());
      host.command("spawnproof bond begin");
      host.tick(20);
      List<GuiGraphics.Fill> tint = fills(0xFFF2CA);
      assertFalse(tint.isEmpty());
      assertEquals(host.minecraft.m_91268_().m_85445_(), tint.get(0).width());
   }

   // J86 cosmetic looks: the suit unlocked and equipped in the cosmetic screen renders with its own texture.
   @Test
   void equippedSuitCosmeticRenders() {
      bonded();
      assertFalse(RenderTest.byTexture().containsKey("ralriren:textures/entity/ninja_spawn.png"));
      player.m_150109_().m_36054_(new ItemStack(RalriRen.NECO_SHARD.get()));
      host.press("cosmetics", 1);
      host.tick(4);
      ProgressionTest.panel(470, 316, 430, 85);
      ProgressionTest.panel(470, 316, 430, 85);
      ProgressionTest.panel(470, 316, 300, 125);
      assertEquals(CosmeticCatalog.NINJA, Cosmetics.selected(host.localPlayer, "suit").id());
      host.minecraft.f_91080_.m_7933_(256, 0, 0);
      host.tick(2);
      Map<String, Integer> drawn = RenderTest.byTexture();
      assertTrue(drawn.getOrDefault("ralriren:textures/entity/ninja_spawn.png", 0) > 10000, drawn.toString());
   }

   // J86 first-person arm: with an empty hand the suit's arm is drawn in the suit texture instead of the skin's arm.
   @Test
   void suitArmDrawsInFirstPerson() {
      bonded();
      Map<String, Integer> empty = RenderTest.byTexture();
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42406_));
      host.tick();
      Map<String, Integer> holding = RenderTest.byTexture();
      String suit = "ralriren:textures/entity/spawn_suit.png";
      assertEquals(List.of(suit), List.copyOf(empty.keySet()));
      assertTrue(empty.get(suit) > holding.get(suit), empty + " " + holding);
   }

   // J08 the bond survives a login: the player leaves and joins again bonded, on the server and the client.
   @Test
   void bondSurvivesLogin() {
      bonded();
      java.util.UUID id = player.m_20148_();
      host.leave();
      player = host.join("Tester", id);
      host.tick();
      assertEquals(Bonding.ACTIVE, bond().m_128451_("Phase"));
      assertEquals(8.0D, player.m_21051_(Attributes.f_22284_).m_22135_(), 0.001D);
      assertEquals(Bonding.ACTIVE, host.localPlayer.getPersistentData().m_128469_("ralriren_bond").m_128451_("Phase"));
   }

   // J90 scene music: the incubation cue plays its track through the client's sound manager; it fades when the player dies.
   @Test
   void incubationCuePlaysSceneMusic() {
      host.command("spawnproof bond progress 574");
      host.tick(40);
      assertTrue(bond().m_128471_("IncubationMusic"));
      assertTrue(SceneMusic.playing());
      assertTrue(host.minecraft.m_91106_().playing().stream().anyMatch(s -> s.m_7904_().equals(new ResourceLocation("ralriren", "all_over_me"))),
            host.minecraft.m_91106_().playing().toString());
      player.m_6469_(player.m_269291_().m_287172_(), 1000.0F);
      host.tick();
      assertFalse(SceneMusic.playing());
   }
}
