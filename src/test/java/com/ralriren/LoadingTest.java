package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;

import org.junit.jupiter.api.Test;

// J01: the mod loads as Forge loads it.
class LoadingTest extends HostTest {
   @Test
   void everyRegistryFillsAndTabsGetItems() {
      assertEquals(RalriRen.HELLSPAWN_SUIT.get(), BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("ralriren", "hellspawn_suit")));
      assertTrue(BuiltInRegistries.f_256780_.m_7804_(new ResourceLocation("ralriren", "vindicator")));
      assertFalse(host.creativeTabs.get(CreativeModeTabs.f_256797_).isEmpty());
      assertTrue(host.keyMappings.stream().anyMatch(k -> k.m_90860_().equals("key.ralriren.slot_z")));
      assertEquals(3, host.lootModifiers.size());
   }
}
