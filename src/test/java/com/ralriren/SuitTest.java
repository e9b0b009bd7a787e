package com.ralriren;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

// Helpers for the suit action and combat tests: a bonded player with nodes bought, mobs, clicks, blocks, rolls.
abstract class SuitTest extends HostTest {
   // Bonded, with the given nodes bought.
   void suit(String... ids) {
      bonded();
      learn("spawn");
      learn(ids);
      clearMobs();
   }

   // Drops the mobs a purchase brought (the angel a transformation purchase may send).
   void clearMobs() {
      List<Entity> all = new ArrayList<>();
      host.overworld.m_8583_().forEach(all::add);
      for (Entity e : all) if (!(e instanceof Player)) e.m_146870_();
      host.overworld.removeDiscarded();
   }

   <T extends Mob> T mob(EntityType<T> type, double x, double y, double z) {
      T mob = type.m_20615_(host.overworld);
      mob.m_6034_(x, y, z);
      host.overworld.m_7967_(mob);
      return mob;
   }

   // An attack (0) or use (1) click of the main hand, as the client fires it before handling the click.
   boolean click(int button) {
      boolean canceled = MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, InteractionHand.MAIN_HAND));
      host.tick();
      return canceled;
   }

   void cloakMode() {
      host.press("mode", 1);
      host.tick(20);
   }

   void place(int x, int y, int z) {
      host.overworld.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
   }

   void clear(int x, int y, int z) {
      host.overworld.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
   }

   // The player's next random float falls under the given chance (a lucky roll).
   static void lucky(Entity entity, float chance) throws ReflectiveOperationException {
      long seed = 0;
      while (new Random(seed).nextFloat() >= chance) seed++;
      set(entity, Entity.class, "f_19796_", RandomSource.m_216335_(seed));
   }

   static void set(Object target, Class<?> owner, String name, Object value) throws ReflectiveOperationException {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      field.set(target, value);
   }
}
