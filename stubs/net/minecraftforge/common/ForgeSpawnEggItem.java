// Stand-in for Forge's ForgeSpawnEggItem: a spawn egg item for an entity type supplied from a registry object; used on a block
// it spawns that entity there, as SpawnEggItem.useOn does.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ForgeSpawnEggItem extends Item {
   private final Supplier<? extends EntityType<? extends Mob>> type;

   public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
      super(props);
      this.type = type;
   }

   // On the server: the entity stands in the clicked block if nothing there collides, else beside it on the clicked face,
   // centred, turned by its own random; one egg is used up (the game mode gives it back in creative).
   @Override
   public InteractionResult m_6225_(UseOnContext context) {
      Level level = context.m_43725_();
      if (level.f_46443_) return InteractionResult.SUCCESS;
      BlockPos clicked = context.m_8083_();
      BlockPos at = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(context.m_43719_());
      Entity entity = type.get().m_20615_(level);
      if (entity == null) return InteractionResult.FAIL;
      entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, entity.m_217043_().m_188501_() * 360.0F, 0.0F);
      if (level.m_7967_(entity)) context.m_43722_().m_41774_(1);
      return InteractionResult.CONSUME;
   }
}
