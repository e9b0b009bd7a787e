/*
 * Deferred registers for entity types and items under the "ralriren" namespace hold the angel boss
 * types and their spawn eggs until register(bus) attaches them to the mod event bus. The same call
 * also adds the attribute and creative-tab listeners. The two entity types share one constructor,
 * identical builder settings and one attribute set. They differ only in registry id and egg
 * colours.
 */
package com.ralriren.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the two angel boss variants and their spawn eggs in the "ralriren" namespace. Both
 * variants are built from the same AngelBoss class.
 */
public final class AngelContent {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralriren");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralriren");

    /**
     * Each type's builder runs lazily inside its supplier, and the id string passed at the end
     * repeats the registry name under "ralriren".
     */
    public static final RegistryObject<EntityType<AngelBoss>> ANGEL = ENTITIES.register("angel_warrior",
            () -> EntityType.Builder.<AngelBoss>m_20704_(AngelBoss::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.5F).m_20702_(12).m_20717_(1)
                    .m_20712_("ralriren:angel_warrior"));
    public static final RegistryObject<EntityType<AngelBoss>> ANGEL_FEMALE = ENTITIES.register("angel_warrior_female",
            () -> EntityType.Builder.<AngelBoss>m_20704_(AngelBoss::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.5F).m_20702_(12).m_20717_(1)
                    .m_20712_("ralriren:angel_warrior_female"));
    /**
     * The egg is given the RegistryObject rather than its resolved value, so building the item
     * does not require the entity type to exist yet.
     */
    public static final RegistryObject<Item> ANGEL_SPAWN_EGG = ITEMS.register("angel_warrior_spawn_egg",
            () -> new ForgeSpawnEggItem(ANGEL, 0xEAE5D5, 0xD9AF54, new Item.Properties()));
    public static final RegistryObject<Item> ANGEL_FEMALE_SPAWN_EGG = ITEMS.register("angel_warrior_female_spawn_egg",
            () -> new ForgeSpawnEggItem(ANGEL_FEMALE, 0xEFE7D6, 0xC8944A, new Item.Properties()));

    /**
     * Every entity type registered above needs its own put here, so a new variant must be added in
     * both places. Each call builds a separate attribute map from AngelBoss.attributes().
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(ANGEL.get(), AngelBoss.attributes().m_22265_());
        event.put(ANGEL_FEMALE.get(), AngelBoss.attributes().m_22265_());
    }

    /**
     * Only the tab f_256731_ receives the eggs; events for every other tab pass through untouched.
     */
    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.accept(ANGEL_SPAWN_EGG);
            event.accept(ANGEL_FEMALE_SPAWN_EGG);
        }
    }

    /**
     * Must be called once with the mod event bus during mod construction. Until then the
     * RegistryObjects are empty, and the private listeners are reachable only through this method.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        bus.addListener(AngelContent::attributes);
        bus.addListener(AngelContent::creative);
    }

    private AngelContent() {
    }
}
