// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type, filled by the host from
// EntityAttributeCreationEvent; a type without one gets the plain mob set with attack damage.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
   public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> f_22294_ = new HashMap<>();

   public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
      if (type == EntityType.f_20532_) return f_22294_.computeIfAbsent(type, t -> Player.m_36340_().m_22265_());
      AttributeSupplier supplier = f_22294_.get(type);
      return supplier != null ? supplier : Mob.m_21552_().m_22266_(Attributes.f_22281_).m_22265_();
   }
}
