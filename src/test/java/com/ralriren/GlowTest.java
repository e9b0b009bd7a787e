package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.nether.Bounties;
import com.ralriren.nether.NetherContent;
import com.ralriren.nether.SoulDebt;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J29, J83: the glow the client gives to the entities its own copies show.
class GlowTest extends AbilityHostTest {
   // The client level's copy of a server entity, found by id as client code finds it.
   static Entity client(Entity e) {
      Entity c = host.minecraft.f_91073_.m_6815_(e.m_19879_());
      assertNotSame(e, c);
      assertEquals(e.m_20148_(), c.m_20148_());
      return c;
   }

   static int outline() {
      return host.frame().vertices().entrySet().stream().filter(v -> v.getKey().toString().startsWith("RenderType[outline"))
            .mapToInt(v -> v.getValue()).sum();
   }

   // J29 life detect: the cast makes a nearby mob glow green on the client, drawn into the outline pass.
   @Test
   void lifeDetectGlow() {
      equip(1, "default", "life_detect");
      Mob forsaken = mob(NetherContent.FORSAKEN.get(), 10.5, 0.5);
      host.tick();
      assertFalse(client(forsaken).m_142038_());
      assertEquals(0, outline());
      slot("slot_x");
      assertTrue(client(forsaken).m_142038_());
      assertEquals(6487936, client(forsaken).m_19876_());
      assertFalse(forsaken.m_142038_(), "the server's own entity is not the client's");
      assertTrue(outline() > 0, "outline");
   }

   // J83 bounty target: the assigned villager glows red on the client; another villager does not.
   @Test
   void bountyTargetGlow() {
      bonded();
      host.command("spawndebt enroll");
      Mob first = mob(EntityType.f_20492_, player.m_20185_() + 10, player.m_20189_());
      Mob second = mob(EntityType.f_20492_, player.m_20185_() - 10, player.m_20189_());
      SoulDebt.data(player).m_128405_("BountyNext", 1);
      host.tick(2);
      Mob target = Bounties.data(player).m_128342_("Target").equals(first.m_20148_()) ? first : second;
      assertTrue(client(target).m_142038_());
      assertEquals(16724045, client(target).m_19876_());
      assertFalse(client(target == first ? second : first).m_142038_());
   }
}
