/*
 * Registers one entity type under the "ralriren" namespace and hooks it to the given event bus.
 * Calling register with the bus is what sets up the deferred entity entries, the attribute
 * listener and the network messages together; SMITH.get() is only valid once the registry has
 * filled.
 */
package com.ralriren.forge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeContent {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
    DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralriren");

    public static final RegistryObject<EntityType<HellSmith>> SMITH =
    ENTITIES.register("hellsmith",
    () -> EntityType.Builder.m_20704_(HellSmith::new, MobCategory.MISC)
    .m_20699_(0.6F, 1.95F).m_20719_().m_20702_(8)
    .m_20712_("ralriren:hellsmith"));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(ForgeContent::attributes);
        ForgeNetwork.register();
    }

    /**
     * Runs when the attribute creation event fires, after registration, so SMITH.get() resolves.
     * It gives the smith the attribute set built from Villager.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(SMITH.get(), Villager.m_35503_().m_22265_());
    }
}
