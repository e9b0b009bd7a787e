/*
 * Checks what the local client draws for remote players, counting vertices per texture: a bonded
 * player far away is not drawn as the suit, and once moved into tracking range the client draws
 * the suit. Both remote players are always removed at the end so later tests in the shared host
 * don't see them.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.ralriren.common.Bonding;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

// J08: what a client sees of other players' bonds.
class TrackingTest extends HostTest {
   /**
    * Texture key of the suit in the per-texture vertex counts.
    */
   private static final String SUIT = "ralriren:textures/entity/spawn_suit.png";

   /**
    * Sums the vertex counts of every texture except the suit.
    */
   private static int skin(Map<String, Integer> textures) {
      return textures.entrySet().stream().filter(e -> !e.getKey().equals(SUIT)).mapToInt(Map.Entry::getValue).sum();
   }

   // J08 trackers get snapshots: a bonded player coming into tracking range renders as the suit, an unbonded one in its skin.
   @Test
   void trackersGetBondSnapshots() {
      // Skin vertices drawn before any remote player joins.
      int alone = skin(RenderTest.byTexture());
      ServerPlayer plain = host.joinRemote("Plain"), bonded = host.joinRemote("Bonded");
      try {
         // Teleports the bonded player 1000 blocks away, out of tracking range, before the bond is
         // set active.
         bonded.m_8999_(host.overworld, 1000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
         Bonding.debugSet(bonded, Bonding.ACTIVE, Bonding.TOTAL_TICKS);
         host.tick(40);
         Map<String, Integer> apart = RenderTest.byTexture();
         assertFalse(apart.containsKey(SUIT), apart.toString());
         // Apart, no suit is drawn and the skin total rises above the baseline.
         assertTrue(skin(apart) > alone, apart.toString());
         // Brings the bonded player within 3.5 blocks, so tracking starts and a snapshot reaches
         // the client.
         bonded.m_8999_(host.overworld, 3.5D, 64.0D, 0.5D, 0.0F, 0.0F);
         host.tick(2);
         Map<String, Integer> near = RenderTest.byTexture();
         assertTrue(near.getOrDefault(SUIT, 0) > 10000, near.toString());
         // Skin totals match: the bonded player now adds suit vertices, not skin vertices.
         assertEquals(skin(apart), skin(near));
      } finally {
         host.leaveRemote(plain);
         host.leaveRemote(bonded);
      }
   }
}
