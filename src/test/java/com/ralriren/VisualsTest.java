package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.AbilityLoopAudio;
import com.ralriren.client.QualityCombatVfx;
import com.ralriren.client.SceneMusic;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J87, J90: ability and scene visuals drawn in a frame, and the camera override.
class VisualsTest extends AbilityHostTest {
   // Vertices of the suit's emissive energy layer in one frame, where the ability visuals draw.
   static int energy() {
      return host.frame().vertices().getOrDefault(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE), 0);
   }

   // J87 life detect: the cast's packet draws the expanding life shell (16 x 64 two-sided quads and its 96-quad ring).
   @Test
   void lifeShell() {
      equip(1, "default", "life_detect");
      mob(EntityType.f_20501_, 10.5, 0.5);
      int before = energy();
      slot("slot_x");
      assertEquals(before + 16 * 64 * 8 + 96 * 4, energy());
      host.tick(40);
      assertEquals(before, energy());
   }

   // J87 necro blast and combat bursts: the charge draws on the suit, the release's synced sequence spawns the bursts.
   @Test
   void necroBlastAndBursts() {
      equip(2, "default", "necro_blast");
      mob(EntityType.f_20501_, 0.5, 6);
      int before = energy(), emitted = QualityCombatVfx.emitted();
      host.press("slot_c", 30);
      host.tick(8);
      assertTrue(energy() > before, "charge " + energy());
      host.tick(30);
      assertTrue(QualityCombatVfx.emitted() > emitted, "bursts");
   }

   // J87 flurry: the slashing stance draws its blades on the suit.
   @Test
   void flurryStance() {
      equip(6, "hell_chains", "slashing_flurry");
      int before = energy();
      slot("slot_z");
      assertTrue(energy() > before, "stance " + energy());
   }

   // J90 No Hands orbit: after the held lethal hit the camera leaves the eyes and looks down on the collapsed body.
   @Test
   void noHandsCamera() {
      bonded();
      learn("spawn", "cocoon", "no_hands_can_hold");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 2);
      Camera eyes = host.frame().camera();
      assertEquals(player.m_146892_().f_82480_, eyes.m_90583_().f_82480_, 1.0E-6);
      player.m_21153_(0.1F);
      zombie.m_7327_(player);
      host.tick(20);
      Camera orbit = host.frame().camera();
      assertTrue(orbit.m_90583_().m_82554_(player.m_146892_()) > 0.5, orbit.m_90583_() + " " + player.m_146892_());
   }

   // J90 flight loop: gliding plays its loop through the client's sound manager until it lands; without the music files no
   // scene music plays.
   @Test
   void flightLoopSound() {
      bonded();
      learn("spawn", "cloak", "glide");
      for (int i = 0; i < 3 && bond().m_128451_("Mode") != 1; i++) slot("mode");
      player.m_6021_(0.5, 90, 0.5);
      host.tick(3);
      host.press("key.jump", 1);
      host.tick(3);
      assertTrue(AbilityLoopAudio.playing("flight_loop"));
      assertFalse(SceneMusic.playing());
      player.m_6021_(0.5, 64, 0.5);
      host.tick(10);
      assertFalse(AbilityLoopAudio.playing("flight_loop"));
   }
}
