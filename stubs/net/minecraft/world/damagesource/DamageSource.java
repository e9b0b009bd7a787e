// Stand-in for Minecraft's DamageSource: a damage type holder with the direct and causing entity; tag checks read the type's tags.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Answers tag checks from the type holder, and gives the stored source position or, failing that,
 * the direct entity's position.
 */
public class DamageSource {
   private final Holder<DamageType> type;
   private final Entity causingEntity, directEntity;
   private final Vec3 damageSourcePosition;

   public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
      this.type = type;
      this.directEntity = directEntity;
      this.causingEntity = causingEntity;
      this.damageSourcePosition = position;
   }

   public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
      this(type, directEntity, causingEntity, null);
   }

   public DamageSource(Holder<DamageType> type, Entity entity) {
      this(type, entity, entity);
   }

   public DamageSource(Holder<DamageType> type) {
      this(type, null, null, null);
   }

   public Entity m_7639_() { return causingEntity; }
   public Entity m_7640_() { return directEntity; }

   public Vec3 m_7270_() {
      return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.m_20182_() : null;
   }


   public boolean m_269533_(TagKey<DamageType> tag) {
      return type.m_203656_(tag) || type.m_203543_().map(key -> tag.contains(key.m_135782_())).orElse(false);
   }

   public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }
}
