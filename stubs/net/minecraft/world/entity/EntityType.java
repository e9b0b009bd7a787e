// Stand-in for Minecraft's EntityType: factory, category, size and tags of a kind of entity, with the vanilla types the mod uses.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
   public interface EntityFactory<T extends Entity> {
      T m_20721_(EntityType<T> type, Level level);
   }

   public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
   public static final EntityType<Cat> f_20553_ = vanilla("cat", Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
   public static final EntityType<Horse> f_20457_ = vanilla("horse", Horse::new, MobCategory.CREATURE, 1.3964844F, 1.6F);
   public static final EntityType<Husk> f_20458_ = vanilla("husk", Husk::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<Illusioner> f_20459_ = vanilla("illusioner", Illusioner::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
   public static final EntityType<PiglinBrute> f_20512_ = vanilla("piglin_brute", PiglinBrute::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
   public static final EntityType<Vindicator> f_20493_ = vanilla("vindicator", Vindicator::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<Witch> f_20495_ = vanilla("witch", Witch::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
   public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<ZombieVillager> f_20530_ = vanilla("zombie_villager", ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
   public static final EntityType<ZombieHorse> f_20502_ = vanilla("zombie_horse", ZombieHorse::new, MobCategory.CREATURE, 1.3964844F, 1.6F);
   public static final EntityType<ZombifiedPiglin> f_20531_ = register("zombified_piglin", Builder.m_20704_(ZombifiedPiglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20719_());
   public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);

   private final EntityFactory<T> factory;
   private final MobCategory category;
   private final EntityDimensions dimensions;
   private final boolean fireImmune;

   public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
      this.factory = factory;
      this.category = category;
      this.dimensions = dimensions;
      this.fireImmune = fireImmune;
   }

   private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float width, float height) {
      return register(id, Builder.m_20704_(factory, category).m_20699_(width, height));
   }

   private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
      EntityType<T> type = builder.m_20712_("minecraft:" + id);
      BuiltInRegistries.f_256780_.register(new ResourceLocation(id), type);
      return type;
   }

   public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
   public MobCategory m_20674_() { return category; }
   public EntityDimensions m_20680_() { return dimensions; }
   public boolean m_20672_() { return fireImmune; }
   public Component m_20676_() { return Component.m_237115_("entity." + BuiltInRegistries.f_256780_.m_7981_(this).toString().replace(':', '.')); }
   public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.contains(BuiltInRegistries.f_256780_.m_7981_(this)); }

   public static class Builder<T extends Entity> {
      private final EntityFactory<T> factory;
      private final MobCategory category;
      private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
      private boolean fireImmune;

      private Builder(EntityFactory<T> factory, MobCategory category) {
         this.factory = factory;
         this.category = category;
      }

      public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

      public Builder<T> m_20699_(float width, float height) {
         dimensions = EntityDimensions.m_20395_(width, height);
         return this;
      }

      public Builder<T> m_20719_() {
         fireImmune = true;
         return this;
      }

      /**
       * Both values are ignored here; Minecraft's Builder keeps the client tracking range and the
       * update interval in the type it builds.
       */
      public Builder<T> m_20702_(int range) { return this; }
      public Builder<T> m_20717_(int interval) { return this; }

      /**
       * The id is unused here; Minecraft's build uses it to look up a data-fixer type for the
       * entity.
       */
      public EntityType<T> m_20712_(String id) {
         return new EntityType<>(factory, category, dimensions, fireImmune);
      }
   }
}
