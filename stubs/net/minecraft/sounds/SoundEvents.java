// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under their ids (ids of the rarer fields are recalled, not checked).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
   public static final SoundEvent f_11668_ = of("block.anvil.destroy");
   public static final SoundEvent f_11677_ = of("item.armor.equip_elytra");
   public static final SoundEvent f_11678_ = of("item.armor.equip_generic");
   public static final SoundEvent f_11679_ = of("item.armor.equip_gold");
   public static final SoundEvent f_11736_ = of("block.beacon.activate");
   public static final SoundEvent f_11737_ = of("block.beacon.ambient");
   public static final SoundEvent f_11738_ = of("block.beacon.deactivate");
   public static final SoundEvent f_11739_ = of("block.beacon.power_select");
   public static final SoundEvent f_11744_ = of("entity.blaze.hurt");
   public static final SoundEvent f_11745_ = of("entity.blaze.shoot");
   public static final SoundEvent f_11746_ = of("entity.blaze.burn");
   public static final SoundEvent f_11794_ = of("block.chain.break");
   public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
   public static final SoundEvent f_11862_ = of("entity.evoker_fangs.attack");
   public static final SoundEvent f_11867_ = of("entity.experience_bottle.throw");
   public static final SoundEvent f_11874_ = of("entity.firework_rocket.large_blast");
   public static final SoundEvent f_11893_ = of("entity.fox.ambient");
   public static final SoundEvent f_11894_ = of("entity.fox.bite");
   public static final SoundEvent f_11913_ = of("entity.generic.explode");
   public static final SoundEvent f_12008_ = of("entity.iron_golem.hurt");
   public static final SoundEvent f_12057_ = of("entity.llama.spit");
   public static final SoundEvent f_12314_ = of("entity.player.attack.knockback");
   public static final SoundEvent f_12316_ = of("entity.player.attack.strong");
   public static final SoundEvent f_12317_ = of("entity.player.attack.sweep");
   public static final SoundEvent f_12318_ = of("entity.player.attack.weak");
   public static final Holder.Reference<SoundEvent> f_12355_ = register("event.raid.horn");
   public static final SoundEvent f_12360_ = of("entity.ravager.hurt");
   public static final SoundEvent f_12404_ = of("block.respawn_anchor.set_spawn");
   public static final SoundEvent f_12513_ = of("item.totem.use");
   public static final SoundEvent f_12554_ = of("entity.villager.ambient");
   public static final SoundEvent f_12619_ = of("entity.wolf.growl");
   public static final SoundEvent f_215753_ = of("entity.warden.heartbeat");

   private static SoundEvent of(String path) {
      return register(path).m_203334_();
   }

   /**
    * Registered through Forge's sound registry, whereas Minecraft registers these in its built-in
    * sound event registry.
    */
   private static Holder.Reference<SoundEvent> register(String path) {
      ResourceLocation id = new ResourceLocation(path);
      return ForgeRegistries.SOUND_EVENTS.register(id, SoundEvent.m_262824_(id));
   }
}
