// Stand-in for Minecraft's DamageSources: makes damage sources of the registered damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Builds each damage source by looking its key up in the damage type registry from the registry
 * access.
 */
public class DamageSources {
   private final Registry<DamageType> damageTypes;

   public DamageSources(RegistryAccess access) {
      this.damageTypes = access.m_175515_(Registries.f_268580_);
   }

   public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
      return new DamageSource(damageTypes.m_246971_(key), direct, causing);
   }

   public DamageSource m_268989_() { return source(DamageTypes.FALL, null, null); }
   /**
    * Here a non-null causing entity alone selects the player explosion type, whereas Minecraft
    * also requires a non-null source entity.
    */
   public DamageSource explosion(Entity source, Entity causing) { return source(causing != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, source, causing); }
   public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }
   public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player, player); }
   public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
   public DamageSource m_269104_(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
   public DamageSource m_269374_(Entity entity) { return source(DamageTypes.f_268440_, entity, entity); }
   public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
   public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }
   public DamageSource m_269418_(Entity arrow, Entity shooter) { return source(DamageTypes.ARROW, arrow, shooter); }
   public DamageSource m_269525_(Entity trident, Entity thrower) { return source(DamageTypes.TRIDENT, trident, thrower); }
   public DamageSource m_287172_() { return source(DamageTypes.GENERIC_KILL, null, null); }
}
