/*
 * Registers the mod's items and mob effects through two deferred registers, then in the
 * constructor attaches those and several other content groups to the mod event bus. The
 * constructor also registers a server config and three network setups, and adds a listener that
 * places chosen items into four creative tabs. The static RegistryObject fields are created when
 * the class loads, but they only resolve after the registers have been attached to the bus and the
 * registry events have run.
 */
package com.ralriren;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.AngelContent;
import com.ralriren.boss.BossContent;
import com.ralriren.common.AnimalSoulItem;
import com.ralriren.common.BleedingEffect;
import com.ralriren.common.BondItem;
import com.ralriren.common.BrokenKatanaItem;
import com.ralriren.common.CapeAxeItem;
import com.ralriren.common.HellspawnKatanaItem;
import com.ralriren.common.InTheZoneEffect;
import com.ralriren.common.IncubationEffect;
import com.ralriren.common.NecoShardItem;
import com.ralriren.common.NecroFragmentItem;
import com.ralriren.cosmetic.CosmeticNetwork;
import com.ralriren.forge.ForgeContent;
import com.ralriren.nether.DebtConfig;
import com.ralriren.nether.NetherContent;
import com.ralriren.network.ProgressionNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.treasure.HellTreasure;
import com.ralriren.treasure.SpawnTokenItem;
import com.ralriren.treasure.SpiritRelicItem;
import com.ralriren.treasure.SpiritRelics;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(RalriRen.MOD_ID)
public final class RalriRen {
   public static final String MOD_ID = "ralriren";
   /**
    * Both registers use the literal namespace "ralriren" instead of MOD_ID, so the two must be
    * changed together or the items and effects would land under different namespaces.
    */
   public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralriren");
   public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ralriren");
   public static final RegistryObject<Item> HELLSPAWN_SUIT = ITEMS.register("hellspawn_suit", BondItem::new);
   public static final RegistryObject<Item> NECO_SHARD = ITEMS.register("neco_shard", NecoShardItem::new);
   public static final RegistryObject<Item> NECRO_FRAGMENT = ITEMS.register("necro_fragment", NecroFragmentItem::new);
   public static final RegistryObject<Item> ANIMAL_SOUL = ITEMS.register("animal_soul", AnimalSoulItem::new);
   public static final RegistryObject<Item> SPAWN_TOKEN = ITEMS.register("spawn_token", SpawnTokenItem::new);
   public static final RegistryObject<Item> ALL_SEEING = ITEMS.register("all_seeing",
         () -> new SpiritRelicItem(SpiritRelics.Kind.ALL_SEEING));
   public static final RegistryObject<Item> DEMON_PARASITE = ITEMS.register("demon_parasite",
         () -> new SpiritRelicItem(SpiritRelics.Kind.DEMON_PARASITE));
   public static final RegistryObject<Item> HEADLESS_SNAKE = ITEMS.register("headless_snake",
         () -> new SpiritRelicItem(SpiritRelics.Kind.HEADLESS_SNAKE));
   public static final RegistryObject<Item> FLAMING_HEART = ITEMS.register("flaming_heart",
         () -> new SpiritRelicItem(SpiritRelics.Kind.FLAMING_HEART));
   public static final RegistryObject<Item> HELLSPAWN_KATANA = ITEMS.register("hellspawn_katana",
         HellspawnKatanaItem::new);
   public static final RegistryObject<Item> CAPE_AXE = ITEMS.register("cape_axe", CapeAxeItem::new);
   /**
    * This entry uses the same CapeAxeItem constructor as CAPE_AXE, so only the registry id tells
    * the two items apart.
    */
   public static final RegistryObject<Item> CLOAK_KATANA = ITEMS.register("cloak_katana", CapeAxeItem::new);

   /** The broken katana, as separate pieces. */
   public static final RegistryObject<Item> BROKEN_KATANA_BLADE = ITEMS.register("broken_katana_blade",
         BrokenKatanaItem::new);
   /**
    * The hilt and the handle use the same BrokenKatanaItem constructor as the blade, so the
    * registry id alone separates the three pieces.
    */
   public static final RegistryObject<Item> BROKEN_KATANA_HILT = ITEMS.register("broken_katana_hilt",
         BrokenKatanaItem::new);
   public static final RegistryObject<Item> BROKEN_KATANA_HANDLE = ITEMS.register("broken_katana_handle",
         BrokenKatanaItem::new);
   /**
    * These effects resolve only after EFFECTS is attached to the bus in the constructor, just as
    * the items depend on ITEMS.
    */
   public static final RegistryObject<MobEffect> IN_THE_ZONE =
         EFFECTS.register("in_the_zone", InTheZoneEffect::new);
   public static final RegistryObject<MobEffect> BLEEDING =
         EFFECTS.register("bleeding", BleedingEffect::new);
   public static final RegistryObject<MobEffect> INCUBATION =
         EFFECTS.register("incubation", IncubationEffect::new);

   /**
    * The deferred registers have to be attached here, during mod construction, because their
    * entries are filled in by registry events that fire later on this same bus.
    */
   public RalriRen() {
      IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
      // HellTreasure supplies CHEST_ITEM and CORE, which the creative-tab listener adds, so its
      // registration has to stay in place alongside ITEMS.
      HellTreasure.register(bus);
      ITEMS.register(bus);
      EFFECTS.register(bus);
      AbilitySounds.register(bus);
      NetherContent.register(bus);
      BossContent.register(bus);
      AngelContent.register(bus);
      ForgeContent.register(bus);
      // A SERVER config is loaded per running server, so the values in DebtConfig.SPEC are not
      // readable at construction time.
      ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DebtConfig.SPEC);
      bus.addListener(this::creativeContents);
      // These three network setups take no bus and are called after all the bus registrations.
      ProgressionNetwork.register();
      SpawnNetwork.register();
      CosmeticNetwork.register();
   }

   /**
    * Each tab check runs on its own, and a tab whose key matches none of the four constants
    * receives nothing. The items are handed over as RegistryObject suppliers and are resolved only
    * when the tab is built.
    */
   private void creativeContents(BuildCreativeModeTabContentsEvent event) {
      // Tab keys are compared by reference against the CreativeModeTabs constants, not with
      // equals.
      if (event.getTabKey() == CreativeModeTabs.f_256791_) {
         event.accept(HellTreasure.CHEST_ITEM);
      }

      if (event.getTabKey() == CreativeModeTabs.f_256968_) {
         event.accept(HellTreasure.CORE);
         event.accept(SPAWN_TOKEN);
         event.accept(ALL_SEEING);
         event.accept(DEMON_PARASITE);
         event.accept(HEADLESS_SNAKE);
         event.accept(FLAMING_HEART);
      }
      if (event.getTabKey() == CreativeModeTabs.f_256731_) {
         event.accept(BossContent.VINDICATOR_SPAWN_EGG);
      }

      if (event.getTabKey() == CreativeModeTabs.f_256797_) {
         event.accept(HELLSPAWN_SUIT);
         event.accept(HELLSPAWN_KATANA);
         event.accept(BROKEN_KATANA_BLADE);
         event.accept(BROKEN_KATANA_HILT);
         event.accept(BROKEN_KATANA_HANDLE);
         event.accept(NECO_SHARD);
         event.accept(NECRO_FRAGMENT);
      }
   }
}
