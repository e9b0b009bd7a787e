/*
 * Deferred registers under "ralriren" hold the vindicator boss entity type, its spawn egg, the
 * stagger mob effect and four sound events. register(bus) attaches all four registers and the
 * attribute listener to the mod event bus. Other classes reach these objects through the public
 * RegistryObject fields once registration has run.
 */
package com.ralriren.boss;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BossContent {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralriren");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralriren");
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ralriren");
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ralriren");

    /**
     * Builder settings differ from the angel types; the final id string repeats the registry name.
     */
    public static final RegistryObject<EntityType<VindicatorBoss>> VINDICATOR = ENTITIES.register("vindicator",
            () -> EntityType.Builder.<VindicatorBoss>m_20704_(VindicatorBoss::new, MobCategory.MONSTER)
                    .m_20699_(1.05F, 2.85F).m_20702_(10).m_20717_(2)
                    .m_20712_("ralriren:vindicator"));
    /**
     * Passing the RegistryObject lets the egg resolve the entity type only when it is needed.
     */
    public static final RegistryObject<Item> VINDICATOR_SPAWN_EGG = ITEMS.register("vindicator_spawn_egg",
            () -> new ForgeSpawnEggItem(VINDICATOR, 0x171A1B, 0xB4ACA0, new Item.Properties()));
    /**
     * StaggeredEffect reads this field in locked and inflict, so those calls work only after
     * EFFECTS is registered.
     */
    public static final RegistryObject<MobEffect> STAGGERED = EFFECTS.register("vindicator_stagger", StaggeredEffect::new);
    /**
     * Each constant goes through sound(), which reuses its id for the sound's location.
     */
    public static final RegistryObject<SoundEvent> SCREECH_SOUND = sound("vindicator_screech");
    public static final RegistryObject<SoundEvent> BREATH_SOUND = sound("vindicator_breath");
    public static final RegistryObject<SoundEvent> IMPACT_SOUND = sound("vindicator_impact");
    public static final RegistryObject<SoundEvent> WINDUP_SOUND = sound("vindicator_windup");

    /**
     * The registry name and the sound's location use the same id under "ralriren".
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("ralriren", id)));
    }

    /**
     * VindicatorBoss.attributes() builds the map that this entity type requires.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(VINDICATOR.get(), VindicatorBoss.attributes().m_22265_());
    }

    /**
     * Must run once on the mod event bus. Any register left unattached would leave its
     * RegistryObjects empty, and get() on them would fail.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
        SOUNDS.register(bus);
        bus.addListener(BossContent::attributes);
    }

    private BossContent() {
    }
}
