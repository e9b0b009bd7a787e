/*
 * Holds the deferred registers for the treasure content: loot modifier codecs, the hell chest
 * block and its block entity type, and the deep dark chest feature. The chest item and the core
 * item are added to RalriRen.ITEMS instead. register hooks only this class's four registers to the
 * mod bus, and each RegistryObject resolves after registration has run.
 */
package com.ralriren.treasure;

import com.mojang.serialization.Codec;
import com.ralriren.RalriRen;
import com.ralriren.client.treasure.TreasureItemExtensions;

import java.util.function.Consumer;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the treasure loot modifier codecs, blocks, block entity and feature. The items go into
 * RalriRen.ITEMS.
 */
public final class HellTreasure {
    /**
     * Codec registry under the ralriren namespace for global loot modifiers.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "ralriren");

    /**
     * These names are the ids that loot modifier data refers to as ralriren:<name>.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> TOKEN_LOOT = LOOT.register("spawn_tokens",
            () -> SpawnTokenLoot.CODEC);
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> KATANA_LOOT = LOOT.register("katana_pieces",
            () -> KatanaPieceLoot.CODEC);
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> RELIC_LOOT = LOOT.register("spirit_relics",
            () -> SpiritRelicLoot.CODEC);

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralriren");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ralriren");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "ralriren");

    public static final RegistryObject<HellChestBlock> CHEST = BLOCKS.register("hell_chest", HellChestBlock::new);
    /**
     * The supplier calls CHEST.get(), so it only works once the block register has filled CHEST;
     * build receives null where a data-fixer type could go.
     */
    public static final RegistryObject<BlockEntityType<HellChestEntity>> CHEST_ENTITY = ENTITIES.register("hell_chest",
            () -> BlockEntityType.Builder.m_155273_(HellChestEntity::new, CHEST.get()).m_58966_(null));
    /**
     * Items use RalriRen's register, which register() below does not hook to the bus.
     */
    public static final RegistryObject<Item> CHEST_ITEM = RalriRen.ITEMS.register("hell_chest",
            () -> new BlockItem(CHEST.get(), new Item.Properties().m_41486_()) {
                // Client item extensions: the chest item passes false to TreasureItemExtensions.
                @Override
                public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                    consumer.accept(new TreasureItemExtensions(false));
                }
            });
    public static final RegistryObject<Item> CORE = RalriRen.ITEMS.register("hell_core",
            () -> new Item(new Item.Properties().m_41486_().m_41497_(Rarity.RARE)) {
                @Override
                public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                    // The core item passes true where the chest item passes false.
                    consumer.accept(new TreasureItemExtensions(true));
                }
            });
    /**
     * Feature registered as ralriren:deep_dark_hell_chest.
     */
    public static final RegistryObject<DeepDarkChestFeature> DEEP_CHEST = FEATURES.register("deep_dark_hell_chest",
            DeepDarkChestFeature::new);

    /**
     * Must be called with the mod event bus before registration fires, or none of these
     * RegistryObjects will resolve.
     */
    public static void register(IEventBus bus) {
        LOOT.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        FEATURES.register(bus);
    }
}
