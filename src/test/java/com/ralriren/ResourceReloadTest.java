package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.QualityCombatVfx;

import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

// J87 combat bursts across a client resource reload.
class ResourceReloadTest extends AbilityHostTest {
   // A client resource reload drops the combat bursts a blast spawned.
   @Test
   void resourceReloadClearsBursts() {
      equip(2, "default", "necro_blast");
      mob(EntityType.f_20501_, 0.5, 6);
      host.frame();
      host.press("slot_c", 30);
      host.tick(38);
      assertTrue(QualityCombatVfx.count() > 0);
      host.reloadResources();
      assertEquals(0, QualityCombatVfx.count());
   }
}
