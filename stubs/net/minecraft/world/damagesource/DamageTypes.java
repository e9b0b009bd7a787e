// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their registration.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Makes fourteen keys in the damage type registry and registers each one with a message id and an
 * exhaustion value. Minecraft's bootstrap registers many more types, through a bootstrap context
 * rather than a registry, and gives each type scaling and effects as well.
 */
public class DamageTypes {
   public static final ResourceKey<DamageType> f_268440_ = key("thorns");
   public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
   public static final ResourceKey<DamageType> f_268576_ = key("fly_into_wall");
   static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
   static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
   static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
   static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
   static final ResourceKey<DamageType> MAGIC = key("magic");
   static final ResourceKey<DamageType> WITHER = key("wither");
   static final ResourceKey<DamageType> TRIDENT = key("trident"), ARROW = key("arrow");
   static final ResourceKey<DamageType> FALL = key("fall"), EXPLOSION = key("explosion"), PLAYER_EXPLOSION = key("player_explosion");

   private static ResourceKey<DamageType> key(String name) {
      return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
   }

   public static void m_268916_(Registry<DamageType> registry) {
      registry.register(f_268440_.m_135782_(), new DamageType("thorns", 0.1F));
      registry.register(f_268464_.m_135782_(), new DamageType("player", 0.1F));
      registry.register(f_268576_.m_135782_(), new DamageType("flyIntoWall", 0.0F));
      registry.register(ON_FIRE.m_135782_(), new DamageType("onFire", 0.0F));
      registry.register(MOB_ATTACK.m_135782_(), new DamageType("mob", 0.1F));
      registry.register(INDIRECT_MAGIC.m_135782_(), new DamageType("indirectMagic", 0.0F));
      registry.register(GENERIC_KILL.m_135782_(), new DamageType("genericKill", 0.0F));
      registry.register(MAGIC.m_135782_(), new DamageType("magic", 0.0F));
      registry.register(WITHER.m_135782_(), new DamageType("wither", 0.0F));
      registry.register(TRIDENT.m_135782_(), new DamageType("trident", 0.1F));
      registry.register(ARROW.m_135782_(), new DamageType("arrow", 0.1F));
      registry.register(FALL.m_135782_(), new DamageType("fall", 0.0F));
      registry.register(EXPLOSION.m_135782_(), new DamageType("explosion", 0.1F));
      registry.register(PLAYER_EXPLOSION.m_135782_(), new DamageType("explosion.player", 0.1F));
   }
}
