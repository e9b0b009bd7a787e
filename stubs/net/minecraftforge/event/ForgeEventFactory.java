// Stand-in for Forge's ForgeEventFactory: asks the Forge bus whether a living entity may convert into another type.
package net.minecraftforge.event;

import java.util.function.Consumer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingConversionEvent;

public class ForgeEventFactory {
   public static boolean canLivingConvert(LivingEntity entity, EntityType<? extends LivingEntity> outcome, Consumer<Integer> timer) {
      return !MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Pre(entity));
   }
}
