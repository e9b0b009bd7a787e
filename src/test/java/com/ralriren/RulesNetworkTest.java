package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.cosmetic.CosmeticNetwork;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.SkillProgress;

import org.junit.jupiter.api.Test;

// Rules: the network codecs, encoded into a FriendlyByteBuf and decoded as the other side receives them.
class RulesNetworkTest extends HostTest {
   // A skill purchase travels to the server and the bond snapshot comes back to the client; an id past 128 or a revision past 40 characters is refused.
   @Test
   void skillRequestRoundTripAndIdLimit() {
      bonded();
      player.m_6749_(100);
      host.tick(2);
      SkillNetwork.request(1, "ralriren:spawn", 0, SkillTreeScreen.revision());
      host.tick(2);
      assertEquals(1, SkillProgress.rank(host.localPlayer, "ralriren:spawn"));
      assertThrows(IllegalArgumentException.class, () -> SkillNetwork.request(1, "ralriren:" + "x".repeat(120), 0, SkillTreeScreen.revision()));
      assertThrows(IllegalArgumentException.class, () -> SkillNetwork.request(1, "ralriren:spawn", 1, "r".repeat(41)));
   }

   // A cosmetic request at the id limit reaches the server's handler; one character more is refused.
   @Test
   void cosmeticRequestIdLimit() {
      bonded();
      CosmeticNetwork.request("ralriren:" + "y".repeat(119));
      host.tick(2);
      assertTrue(player.getPersistentData().m_128441_("CosmeticRequestAt"));
      assertThrows(IllegalArgumentException.class, () -> CosmeticNetwork.request("ralriren:" + "y".repeat(120)));
   }
}
