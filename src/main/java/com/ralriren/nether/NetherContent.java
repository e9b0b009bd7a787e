/*
 * Declares deferred registers for one structure type, one structure piece type and two entity
 * types. register() attaches them and the attribute listener to the given bus, then registers the
 * two network channels.
 */
package com.ralriren.nether;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Everything is registered under the "ralriren" namespace. register() must get the mod event bus
 * before the registry events fire.
 */
public final class NetherContent {
   private static final DeferredRegister<StructureType<?>> STRUCTURES = DeferredRegister.create(Registries.f_256938_, "ralriren");
   private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "ralriren");
   private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralriren");
   public static final RegistryObject<StructureType<DeeperNetherStructure>> DEEPER_NETHER = STRUCTURES.register(
      "deeper_nether", () -> () -> DeeperNetherStructure.CODEC
   );
   public static final RegistryObject<StructurePieceType> BASIN = PIECES.register(
      "deeper_nether_basin", () -> (context, tag) -> new DeeperNetherPiece(tag)
   );
   public static final RegistryObject<EntityType<Malebolgia>> MALEBOLGIA = ENTITIES.register(
      "malebolgia",
      () -> EntityType.Builder.m_20704_(Malebolgia::new, MobCategory.MISC).m_20699_(26.0F, 58.0F).m_20719_().m_20702_(12).m_20717_(20).m_20712_("ralriren:malebolgia")
   );
   public static final RegistryObject<EntityType<Forsaken>> FORSAKEN = ENTITIES.register(
      "forsaken",
      () -> EntityType.Builder.m_20704_(Forsaken::new, MobCategory.MONSTER).m_20699_(0.65F, 2.05F).m_20719_().m_20702_(8).m_20712_("ralriren:forsaken")
   );

   /**
    * Supplies Forsaken's attribute set, which living entities need before they can be created.
    */
   private static void attributes(EntityAttributeCreationEvent event) {
      event.put(FORSAKEN.get(), Forsaken.attributes().m_22265_());
   }

   public static void register(IEventBus bus) {
      bus.addListener(NetherContent::attributes);
      STRUCTURES.register(bus);
      PIECES.register(bus);
      ENTITIES.register(bus);
      PactNetwork.register();
      DebtNetwork.register();
   }
}
