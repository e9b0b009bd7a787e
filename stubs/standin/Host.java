// The stand-in host: loads the mod as Forge does and runs one JVM as server and client, as in single player.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class Host {
   private static Host instance;
   private static final ProfilerFiller PROFILER = new ProfilerFiller() { };
   private static final List<String> BOOTSTRAP = List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
         "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType",
         "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.effect.MobEffects");
   public final MinecraftServer server = new MinecraftServer();
   public final ServerLevel overworld, nether;
   public final Minecraft minecraft;
   public final Classpath data = new Classpath("data"), assets = new Classpath("assets");
   public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
   public final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();
   public final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> creativeTabs = new LinkedHashMap<>();
   public final List<KeyMapping> keyMappings = new ArrayList<>();
   public final Map<VillagerProfession, Int2ObjectMap<List<VillagerTrades.ItemListing>>> trades = new HashMap<>();
   public final List<VillagerTrades.ItemListing> rareTrades = new ArrayList<>();
   private final List<NamedGuiOverlay> overlays = new ArrayList<>();
   private final List<PreparableReloadListener> clientReloads = new ArrayList<>();
   private final Map<KeyMapping, Integer> held = new HashMap<>();
   private final Set<Entity> tracked = new HashSet<>();
   // The client level's copies of the server's entities (null: its join was cancelled); entities without a client factory show as they are.
   private final Map<Entity, Entity> copies = new HashMap<>();
   private ClientLevel copiesLevel;
   private ServerPlayer tracker;
   // The player data files: each player's saved entity data by UUID, written when it leaves.
   private final Map<java.util.UUID, net.minecraft.nbt.CompoundTag> playerData = new HashMap<>();
   public ServerPlayer player;
   public LocalPlayer localPlayer;
   public long tickCount;

   public static synchronized Host get() {
      if (instance == null) instance = new Host();
      return instance;
   }

   private Host() {
      try {
         for (String c : BOOTSTRAP) Class.forName(c);
         new ForgeMod();
         minecraft = new Minecraft(new Window(0L, false, 480, 270), assets);
         // Mod construction, as Forge's FMLModContainer: the @Mod class, then every @EventBusSubscriber class on its bus.
         List<Class<?>> classes = new ArrayList<>();
         for (String name : Classpath.files("com/ralriren/").keySet())
            if (name.endsWith(".class") && !name.startsWith("com/ralriren/mixin/"))
               classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
         for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) c.getDeclaredConstructor().newInstance();
         for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null) s.bus().bus().get().register(c);
         }
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Mod loading failed", e);
      }
      IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
      DeferredRegister.fillAll();
      EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
      modBus.post(attributes);
      DefaultAttributes.f_22294_.putAll(attributes.getAttributes());
      for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.f_256791_, CreativeModeTabs.f_256968_, CreativeModeTabs.f_256797_, CreativeModeTabs.f_256731_)) {
         BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
         modBus.post(e);
         creativeTabs.put(tab, e.getEntries());
      }
      clientSetup(modBus);
      // Server start: the levels, the data reload and the commands.
      overworld = server.createLevel(Level.f_46428_, 0L);
      nether = server.createLevel(Level.f_46429_, 0L);
      // Flat ground: stone in the overworld and netherrack in the nether up to y 63, players spawning on top.
      for (ServerLevel level : List.of(overworld, nether)) {
         level.floor = (level == overworld ? Blocks.f_50069_ : Blocks.f_50134_).m_49966_();
         level.floorY = 63;
         level.m_8733_(new BlockPos(0, 64, 0), 0.0F);
      }
      server.lootTables = this::loot;
      reloadData();
      worldgen();
      MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
      // Server start, as Forge's VillagerTradingManager: each profession's trade lists by level, then the wanderer's rare trades.
      for (VillagerProfession profession : List.of(VillagerProfession.f_35589_, VillagerProfession.f_35599_)) {
         Int2ObjectMap<List<VillagerTrades.ItemListing>> levels = new Int2ObjectOpenHashMap<>();
         for (int level = 1; level <= 5; level++) levels.put(level, new ArrayList<>());
         MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(levels, profession));
         trades.put(profession, levels);
      }
      MinecraftForge.EVENT_BUS.post(new WandererTradesEvent(rareTrades));
   }

   private void clientSetup(IEventBus modBus) {
      RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
      modBus.post(keys);
      keyMappings.addAll(keys.getKeyMappings());
      EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
      modBus.post(layers);
      layers.getLayerDefinitions().forEach((location, definition) -> minecraft.m_167973_().register(location, definition.get()));
      EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.m_167973_(), new ItemInHandRenderer(minecraft.m_91291_()));
      EntityRenderDispatcher dispatcher = minecraft.m_91290_();
      dispatcher.playerRenderers.put("default", new PlayerRenderer(context, false));
      dispatcher.playerRenderers.put("slim", new PlayerRenderer(context, true));
      EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
      modBus.post(renderers);
      renderers.getEntityRenderers().forEach((type, provider) -> dispatcher.renderers.put(type, provider.m_174009_(context)));
      renderers.getBlockEntityRenderers().forEach((type, provider) ->
            minecraft.m_167982_().renderers.put(type, provider.m_173570_(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context())));
      modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.playerRenderers, context));
      RegisterGuiOverlaysEvent gui = new RegisterGuiOverlaysEvent("ralriren");
      modBus.post(gui);
      overlays.addAll(gui.getOverlays());
      RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
      modBus.post(reloads);
      clientReloads.addAll(reloads.getListeners());
      RegisterShadersEvent shaders = new RegisterShadersEvent(assets);
      modBus.post(shaders);
      shaders.getShaders().forEach((shader, loaded) -> loaded.accept(shader));
      reloadResources();
   }

   // The client's resource reload (F3+T): every registered client reload listener over assets/.
   public void reloadResources() {
      json(assets, "lang").forEach((id, j) -> {
         if (id.m_135815_().equals("lang/en_us")) j.getAsJsonObject().entrySet().forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
      });
      reload(clientReloads, assets);
   }

   // The server's data reload (/reload): damage types, tags, loot modifiers, then the AddReloadListenerEvent listeners over data/.
   public void reloadData() {
      Registry<DamageType> damageTypes = Registry.byKey(Registries.f_268580_, null);
      if (damageTypes.m_7745_(new ResourceLocation("player_attack")) == null) DamageTypes.m_268916_(damageTypes);
      json(data, "damage_type").forEach((file, j) -> {
         ResourceLocation id = new ResourceLocation(file.m_135827_(), file.m_135815_().substring("damage_type/".length()));
         if (!damageTypes.m_7804_(id)) damageTypes.register(id, new DamageType(j.getAsJsonObject().get("message_id").getAsString(),
               j.getAsJsonObject().has("exhaustion") ? j.getAsJsonObject().get("exhaustion").getAsFloat() : 0.0F));
      });
      Map<String, Map<ResourceLocation, JsonElement>> tags = new HashMap<>();
      json(data, "tags").forEach((id, j) -> {
         String path = id.m_135815_().substring("tags/".length());
         int cut = path.startsWith("worldgen/") ? path.indexOf('/', "worldgen/".length()) : path.indexOf('/');
         String folder = path.substring(0, cut);
         tags.computeIfAbsent(folder, f -> new HashMap<>()).put(new ResourceLocation(id.m_135827_(), path.substring(cut + 1)), j);
      });
      tags.forEach((folder, byId) -> {
         String registry = switch (folder) { case "blocks" -> "block"; case "items" -> "item"; case "entity_types" -> "entity_type";
            case "fluids" -> "fluid"; case "game_events" -> "game_event"; default -> folder; };
         ResourceKey<Registry<Object>> key = ResourceKey.m_135788_(new ResourceLocation(registry));
         byId.keySet().forEach(id -> TagKey.m_203882_(key, id).bind(members(byId, id, new HashSet<>())));
      });
      lootModifiers.clear();
      data.m_213713_(new ResourceLocation("forge", "loot_modifiers/global_loot_modifiers.json")).ifPresent(r -> {
         for (JsonElement entry : read(r).getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = new ResourceLocation(entry.getAsString());
            JsonObject modifier = read(data.m_213713_(new ResourceLocation(id.m_135827_(), "loot_modifiers/" + id.m_135815_() + ".json")).orElseThrow()).getAsJsonObject();
            Codec<? extends IGlobalLootModifier> codec = Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, null)
                  .m_7745_(new ResourceLocation(modifier.get("type").getAsString()));
            lootModifiers.add(codec.decode(modifier));
         }
      });
      AddReloadListenerEvent event = new AddReloadListenerEvent();
      MinecraftForge.EVENT_BUS.post(event);
      reload(event.getListeners(), data);
   }

   // The worldgen registries, as the server loads them from data/: biomes (and the nether's nether_wastes, which vanilla's data
   // brings), structures read by their type's codec, and structure sets, each given to the levels whose biome one of its
   // structures allows, so their chunks generate it.
   private void worldgen() {
      Registry<Biome> biomes = Registry.byKey(Registries.f_256952_, null);
      ResourceLocation wastes = new ResourceLocation("nether_wastes");
      nether.biome = biomes.m_7804_(wastes) ? biomes.m_246971_(ResourceKey.m_135785_(Registries.f_256952_, wastes)) : biomes.register(wastes, new Biome());
      json(data, "worldgen/biome").forEach((id, j) -> biomes.register(worldgenId(id, "biome"), new Biome()));
      Registry<Structure> structures = Registry.byKey(Registries.f_256944_, null);
      json(data, "worldgen/structure").forEach((id, j) -> structures.register(worldgenId(id, "structure"), Registry.byKey(Registries.f_256938_, null)
            .m_7745_(new ResourceLocation(j.getAsJsonObject().get("type").getAsString())).codec().decode(j)));
      json(data, "worldgen/structure_set").forEach((id, j) -> {
         JsonObject placement = j.getAsJsonObject().getAsJsonObject("placement");
         if (!placement.get("type").getAsString().equals("minecraft:random_spread")) return;
         List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
         for (JsonElement e : j.getAsJsonObject().getAsJsonArray("structures")) entries.add(new StructureSet.StructureSelectionEntry(
               structures.m_246971_(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(e.getAsJsonObject().get("structure").getAsString())))));
         Holder<StructureSet> set = Holder.m_205709_(new StructureSet(entries, RandomSpreadStructurePlacement.CODEC.decode(placement)));
         for (ServerLevel level : server.m_129785_())
            if (entries.stream().anyMatch(e -> e.f_210026_().m_203334_().allows(level.biome))) level.m_7726_().m_255415_().m_255252_().add(set);
      });
   }

   private static ResourceLocation worldgenId(ResourceLocation id, String kind) {
      return new ResourceLocation(id.m_135827_(), id.m_135815_().substring(("worldgen/" + kind + "/").length()));
   }

   private static List<ResourceLocation> members(Map<ResourceLocation, JsonElement> tags, ResourceLocation tag, Set<ResourceLocation> seen) {
      List<ResourceLocation> out = new ArrayList<>();
      if (!seen.add(tag) || !tags.containsKey(tag)) return out;
      for (JsonElement v : tags.get(tag).getAsJsonObject().getAsJsonArray("values")) {
         String value = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
         if (value.startsWith("#")) out.addAll(members(tags, new ResourceLocation(value.substring(1)), seen));
         else out.add(new ResourceLocation(value));
      }
      return out;
   }

   private static Map<ResourceLocation, JsonElement> json(ResourceManager manager, String directory) {
      Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
      manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).forEach((id, r) ->
            out.put(new ResourceLocation(id.m_135827_(), id.m_135815_().substring(0, id.m_135815_().length() - 5)), read(r)));
      return out;
   }

   private static JsonElement read(Resource resource) {
      try (Reader reader = resource.m_215508_()) {
         return JsonParser.parseReader(reader);
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   private static void reload(List<PreparableReloadListener> listeners, ResourceManager manager) {
      PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
         @Override public <T> CompletableFuture<T> m_6769_(T value) { return CompletableFuture.completedFuture(value); }
      };
      for (PreparableReloadListener l : listeners) l.m_5540_(barrier, manager, PROFILER, PROFILER, Runnable::run, Runnable::run).join();
   }

   // A player joins (the one whose client this JVM runs; an earlier one leaves first), as an operator of level 2.
   public ServerPlayer join(String name) {
      return join(name, null);
   }

   // A player of the given profile joins again (null: a new profile): the data saved when it left is loaded, as PlayerList.load
   // reads the player's data file.
   public ServerPlayer join(String name, java.util.UUID profile) {
      if (player != null) leave();
      ServerPlayer p = new ServerPlayer(server, overworld, name);
      if (profile != null) p.m_20084_(profile);
      if (playerData.containsKey(p.m_20148_())) p.m_20258_(playerData.get(p.m_20148_()));
      new ServerGamePacketListenerImpl(p);
      server.m_6846_().add(p);
      PacketDistributor.PLAYERS.add(p);
      SimpleChannel.clientPlayer = p;
      overworld.m_7967_(p);
      player = p;
      connectClient();
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
      MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), p));
      return p;
   }

   private void connectClient() {
      ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
      level.chunks = player.m_9236_();
      localPlayer = new LocalPlayer(level, player.m_7755_().getString());
      localPlayer.m_20084_(player.m_20148_());
      minecraft.f_91073_ = level;
      minecraft.f_91074_ = localPlayer;
      minecraft.setCameraEntity(localPlayer);
      syncClient();
   }

   // Another player joins from a client of its own (not this JVM's): connected, in the player list and its level.
   public ServerPlayer joinRemote(String name) {
      ServerPlayer p = new ServerPlayer(server, overworld, name);
      new ServerGamePacketListenerImpl(p);
      server.m_6846_().add(p);
      PacketDistributor.PLAYERS.add(p);
      overworld.m_7967_(p);
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
      return p;
   }

   // A player leaves: logged out, its data saved (as PlayerList.remove), and gone from the player list and its level.
   public void leaveRemote(ServerPlayer p) {
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
      playerData.put(p.m_20148_(), p.m_20240_(new net.minecraft.nbt.CompoundTag()));
      p.m_146870_();
      ((Level)p.m_9236_()).removeDiscarded();
      server.m_6846_().remove(p);
      PacketDistributor.PLAYERS.remove(p);
   }

   public void leave() {
      MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
      leaveRemote(player);
      SimpleChannel.clientPlayer = null;
      minecraft.m_91152_(null);
      player = null;
      localPlayer = null;
      minecraft.f_91074_ = null;
      minecraft.f_91073_ = null;
   }

   // The player clicks Respawn after death (or returns from the End): a new ServerPlayer cloned from the old one.
   public ServerPlayer respawn() {
      ServerPlayer old = player, p = new ServerPlayer(server, overworld, old.m_7755_().getString());
      p.m_20084_(old.m_20148_());
      new ServerGamePacketListenerImpl(p);
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, true));
      old.m_146870_();
      ((Level)old.m_9236_()).removeDiscarded();
      server.m_6846_().remove(old);
      server.m_6846_().add(p);
      PacketDistributor.PLAYERS.set(PacketDistributor.PLAYERS.indexOf(old), p);
      SimpleChannel.clientPlayer = p;
      overworld.m_7967_(p);
      player = p;
      connectClient();
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, false));
      return p;
   }

   // Runs a command as the player, as typed in chat without the slash; returns the command's result.
   public int command(String input) {
      try {
         return commands.execute(input.startsWith("/") ? input.substring(1) : input, new CommandSourceStack(player, 2));
      } catch (CommandSyntaxException e) {
         player.m_213846_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
         return 0;
      }
   }

   public KeyMapping key(String name) {
      KeyMapping key = KeyMapping.ALL.get(name.contains(".") ? name : "key.ralriren." + name);
      if (key == null) key = KeyMapping.ALL.get("key." + name);
      if (key == null) throw new IllegalArgumentException("No key mapping " + name);
      return key;
   }

   // Presses a key mapping and holds it for the given client ticks (at least one), posting the input events a keyboard would.
   // With a screen open the key goes to the screen instead, as the game's keyboard handler does; a key it takes goes no further,
   // and one it leaves is held down without its mapping.
   public void press(String name, int ticks) {
      KeyMapping key = key(name);
      if (minecraft.f_91080_ != null) {
         if (minecraft.f_91080_.m_7933_(key.getKey().m_84873_(), 0, modifiers(key))) return;
      } else {
         key.click();
         key.m_7249_(true);
      }
      held.put(key, Math.max(1, ticks));
      InputConstants.held.add(key.getKey().m_84873_());
      MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.getKey().m_84873_(), 0, 1, modifiers(key)));
   }

   private static int modifiers(KeyMapping key) {
      KeyModifier m = key.getKeyModifier();
      return m == KeyModifier.CONTROL ? 2 : m == KeyModifier.SHIFT ? 1 : m == KeyModifier.ALT ? 4 : 0;
   }

   public void tick(int n) {
      for (int i = 0; i < n; i++) tick();
   }

   // One game tick: the server (levels and their entities), the network, then the client.
   public void tick() {
      tickCount++;
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
      for (ServerLevel level : server.m_129785_()) {
         level.advanceTime();
         level.tickBlockEntities();
         for (Entity e : List.copyOf((List<Entity>)toList(level.m_8583_()))) if (!e.m_213877_()) tickEntity(e);
         level.removeDiscarded();
      }
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
      // A dimension change reaches the client (its new level) ahead of the packets sent after it, as the respawn packet does.
      if (localPlayer != null && player != null && localPlayer.m_9236_().m_46472_() != player.m_9236_().m_46472_()) connectClient();
      SimpleChannel.deliverPending();
      NetworkEvent.runQueuedWork();
      if (localPlayer == null) return;
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
      syncClient();
      minecraft.f_91073_.tickBlockEntities();
      MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, localPlayer));
      // The sneak key held sets the shift key down; a change reaches the server player as the player command packet does.
      boolean sneak = minecraft.f_91066_.f_92090_.m_90857_();
      if (localPlayer.m_6144_() != sneak) {
         localPlayer.m_20260_(sneak);
         if (player != null) player.m_20260_(sneak);
      }
      MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(localPlayer, localPlayer.f_108618_));
      MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, localPlayer));
      if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
      minecraft.m_91106_().m_120389_(minecraft.m_91104_());
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
      // The client reports where its player is, as a client sends a move packet every tick.
      if (player != null && !player.m_213877_()) player.f_8906_.m_7185_(new ServerboundMovePlayerPacket(localPlayer.m_20185_(), localPlayer.m_20186_(), localPlayer.m_20189_(), localPlayer.m_146908_(), localPlayer.m_146909_(), true, true));
      held.replaceAll((key, left) -> left - 1);
      held.entrySet().removeIf(e -> {
         if (e.getValue() > 0) return false;
         e.getKey().m_7249_(false);
         InputConstants.held.remove(e.getKey().getKey().m_84873_());
         MinecraftForge.EVENT_BUS.post(new InputEvent.Key(e.getKey().getKey().m_84873_(), 0, 0, modifiers(e.getKey())));
         return true;
      });
   }

   @SuppressWarnings("unchecked")
   private static <T> List<T> toList(Iterable<T> it) {
      List<T> out = new ArrayList<>();
      it.forEach(out::add);
      return out;
   }

   private static void tickEntity(Entity e) {
      if (e instanceof LivingEntity living && MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living))) return;
      if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
      e.m_8119_();
      if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
   }

   // The client's copy of the world: its player follows the server player, as the server's corrections arrive, and its level
   // shows the entities of the player's dimension.
   private void syncClient() {
      if (player == null) return;
      if (localPlayer.m_9236_().m_46472_() != player.m_9236_().m_46472_()) {
         connectClient();
         return;
      }
      localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
      localPlayer.m_20256_(player.m_20184_());
      localPlayer.m_21153_(player.m_21223_());
      localPlayer.m_6853_(player.m_20096_());
      // The experience packet: level, progress and total.
      localPlayer.f_36078_ = player.f_36078_; localPlayer.f_36080_ = player.f_36080_; localPlayer.f_36079_ = player.f_36079_;
      if (localPlayer.m_21255_() != player.m_21255_()) { if (player.m_21255_()) localPlayer.m_36320_(); else localPlayer.m_36321_(); }
      for (InteractionHand hand : InteractionHand.values()) localPlayer.m_21008_(hand, player.m_21120_(hand).m_41777_());
      // The player's effects, as the server's effect packets bring them.
      for (net.minecraft.world.effect.MobEffectInstance e : List.copyOf(localPlayer.m_21220_())) if (!player.m_21023_(e.m_19544_())) localPlayer.m_6234_(e.m_19544_());
      for (net.minecraft.world.effect.MobEffectInstance e : player.m_21220_()) localPlayer.m_147215_(net.minecraft.world.effect.MobEffectInstance.m_19560_(e.m_19555_(new net.minecraft.nbt.CompoundTag())), null);
      // Other entities are the client's own copies, made once from the spawn packet when the server starts tracking them and kept
      // up by the later packets.
      ClientLevel client = minecraft.f_91073_;
      if (copiesLevel != client) copies.clear();
      copiesLevel = client;
      List<Entity> seen = new ArrayList<>();
      Map<Entity, Entity> kept = new HashMap<>();
      for (Entity e : player.m_9236_() instanceof ServerLevel s ? s.m_8583_() : List.<Entity>of()) {
         if (e != player && !PacketDistributor.tracks(player, e)) continue;
         Entity c = e == player ? localPlayer : copies.containsKey(e) ? copies.get(e) : spawnCopy(e, client);
         if (e != player) kept.put(e, c);
         if (c == null) continue;
         if (c != e && c != localPlayer) updateCopy(e, c);
         seen.add(c);
      }
      // A copy whose entity the server no longer has or tracks is removed (ClientboundRemoveEntitiesPacket).
      copies.forEach((e, c) -> { if (c != null && c != e && !kept.containsKey(e)) c.m_142467_(Entity.RemovalReason.DISCARDED); });
      client.removeDiscarded();
      copies.clear();
      copies.putAll(kept);
      client.sync(seen);
      track();
      syncBlockEntities(client);
      // The open and close screen packets: a chest menu the server opened shows in a screen titled with the chest's name, and the
      // screen of one it closed goes.
      if (player.f_36096_ instanceof ChestMenu menu && !(minecraft.f_91080_ instanceof ContainerScreen s && s.m_6262_() == menu))
         minecraft.m_91152_(new ContainerScreen(menu, player.m_150109_(), menu.m_39261_().m_5446_()));
      else if (minecraft.f_91080_ instanceof ContainerScreen s && s.m_6262_() != player.f_36096_) minecraft.m_91152_(null);
      // The client level's clock follows the server's, as the time packets bring it.
      while (minecraft.f_91073_.m_46467_() < player.m_9236_().m_46467_()) minecraft.f_91073_.advanceTime();
   }

   // The client level's block entities: those of the chunks within view distance (10) of the player, each made from the data the
   // server saved, as the chunk data packet brings them, and dropped with its block or chunk; then the block events the server
   // sent (those of other levels reach no client).
   private void syncBlockEntities(ClientLevel client) {
      Set<BlockPos> kept = new HashSet<>();
      BlockPos at = player.m_20183_();
      for (BlockEntity e : player.m_9236_().blockEntities()) {
         BlockPos pos = e.m_58899_();
         if (Math.max(Math.abs((pos.m_123341_() >> 4) - (at.m_123341_() >> 4)), Math.abs((pos.m_123343_() >> 4) - (at.m_123343_() >> 4))) > 10) continue;
         kept.add(pos);
         if (client.m_7702_(pos) != null && client.m_7702_(pos).m_58903_() == e.m_58903_()) continue;
         BlockEntity copy = ((EntityBlock)e.m_58900_().m_60734_()).m_142194_(pos, e.m_58900_());
         copy.m_142466_(e.m_187482_());
         copy.m_142339_(client);
         client.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_142169_(copy);
      }
      for (BlockEntity copy : client.blockEntities()) if (!kept.contains(copy.m_58899_())) client.m_46747_(copy.m_58899_());
      for (ServerLevel level : server.m_129785_()) {
         if (level == player.m_9236_()) level.blockEvents.forEach(e -> client.m_7696_(e.pos(), e.block(), e.id(), e.param()));
         level.blockEvents.clear();
      }
   }

   // ClientboundAddEntityPacket (another player: ClientboundAddPlayerPacket, a RemotePlayer): the client's own entity of the
   // same type, id and UUID, joining the client level.
   private static Entity spawnCopy(Entity e, ClientLevel client) {
      Entity c = e instanceof ServerPlayer p ? new RemotePlayer(client, p.m_7755_().getString()) : e.m_6095_().m_20615_(client);
      if (c == null) return e;
      c.m_20234_(e.m_19879_());
      c.m_20084_(e.m_20148_());
      updateCopy(e, c);
      return client.m_7967_(c) ? c : null;
   }

   // The movement, entity data, attribute and equipment packets: what the renderers and client code read of an entity.
   private static void updateCopy(Entity from, Entity to) {
      to.m_6034_(from.m_20185_(), from.m_20186_(), from.m_20189_());
      to.m_146922_(from.m_146908_());
      to.m_146926_(from.m_146909_());
      to.f_19854_ = from.f_19854_; to.f_19855_ = from.f_19855_; to.f_19856_ = from.f_19856_;
      to.f_19859_ = from.f_19859_; to.f_19860_ = from.f_19860_; to.f_19797_ = from.f_19797_;
      to.m_20256_(from.m_20184_());
      to.m_6853_(from.m_20096_());
      to.m_20124_(from.m_20089_());
      to.m_6842_(from.m_20145_());
      to.m_146915_(from.m_142038_());
      to.m_20260_(from.m_6144_());
      to.m_20242_(from.m_20068_());
      to.m_6593_(from.m_7770_());
      to.m_20340_(from.m_20151_());
      to.m_20088_().assignValues(from.m_20088_());
      if (from instanceof LivingEntity f && to instanceof LivingEntity t) {
         t.m_21204_().m_22159_(f.m_21204_());
         t.m_21153_(f.m_21223_());
         t.f_20883_ = f.f_20883_; t.f_20884_ = f.f_20884_; t.f_20885_ = f.f_20885_; t.f_20886_ = f.f_20886_;
         t.f_20911_ = f.f_20911_; t.f_20913_ = f.f_20913_; t.f_20912_ = f.f_20912_;
         t.f_20916_ = f.f_20916_; t.f_20917_ = f.f_20917_; t.f_20919_ = f.f_20919_;
         for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values())
            if (!ItemStack.m_41728_(t.m_6844_(slot), f.m_6844_(slot))) t.m_8061_(slot, f.m_6844_(slot).m_41777_());
      }
   }

   // A chunk loads, as the server's chunk map posts it: fresh when generation just placed its blocks and structures.
   public void loadChunk(ServerLevel level, int x, int z, boolean fresh) {
      MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level.m_6325_(x, z), level, fresh));
   }

   // World generation's feature step at an origin its placement chose: the placed feature's configured feature (data
   // worldgen/placed_feature and configured_feature) runs its Feature with its decoded config; true when it placed anything.
   @SuppressWarnings({"unchecked", "rawtypes"})
   public boolean placeFeature(ServerLevel level, ResourceLocation placed, BlockPos origin, long seed) {
      JsonObject p = read(data.m_213713_(new ResourceLocation(placed.m_135827_(), "worldgen/placed_feature/" + placed.m_135815_() + ".json")).orElseThrow()).getAsJsonObject();
      ResourceLocation id = new ResourceLocation(p.get("feature").getAsString());
      JsonObject c = read(data.m_213713_(new ResourceLocation(id.m_135827_(), "worldgen/configured_feature/" + id.m_135815_() + ".json")).orElseThrow()).getAsJsonObject();
      Feature feature = ((Registry<Feature<?>>)ForgeRegistries.FEATURES).m_7745_(new ResourceLocation(c.get("type").getAsString()));
      return feature.m_142674_(new FeaturePlaceContext(level, RandomSource.m_216335_(seed), origin, (FeatureConfiguration)feature.configCodec().decode(c.get("config"))));
   }

   // A loot table rolled, as a chest unpacking or a broken block does: the table's own entries (none for a missing table, such as
   // vanilla's that the mod's chest tables draw from), then every global loot modifier in order with the table's id and random.
   private ObjectArrayList<ItemStack> loot(ResourceLocation table, RandomSource random) {
      ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
      roll(table, random, out);
      LootContext context = new LootContext(table, random);
      for (IGlobalLootModifier modifier : lootModifiers) out = modifier.apply(out, context);
      return out;
   }

   // Each pool of a table in data loot_tables rolls its number of times, each roll one of its entries alike: an item, or another
   // table's own entries. Weights and conditions aren't read (the mod's one condition, survives_explosion, holds when mined).
   private void roll(ResourceLocation table, RandomSource random, List<ItemStack> out) {
      Optional<Resource> file = data.m_213713_(new ResourceLocation(table.m_135827_(), "loot_tables/" + table.m_135815_() + ".json"));
      if (file.isEmpty()) return;
      for (JsonElement pool : read(file.get()).getAsJsonObject().getAsJsonArray("pools")) {
         JsonArray entries = pool.getAsJsonObject().getAsJsonArray("entries");
         for (int i = pool.getAsJsonObject().get("rolls").getAsInt(); i > 0; i--) {
            JsonObject entry = entries.get(random.m_188503_(entries.size())).getAsJsonObject();
            ResourceLocation name = new ResourceLocation(entry.get("name").getAsString());
            if (entry.get("type").getAsString().equals("minecraft:loot_table")) roll(name, random, out);
            else out.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(name)));
         }
      }
   }

   // fog: the fog colour (red, green, blue) and the near and far planes the frame applied (the listeners' planes only when
   // they cancelled RenderFog, as FogRenderer.setupFog).
   public record Frame(List<String> strings, Map<RenderType, Integer> vertices, String screen, Camera camera, float[] fog, List<GuiGraphics.Fill> fills) {
      public int vertexCount() {
         return vertices.values().stream().mapToInt(Integer::intValue).sum();
      }
   }

   // One rendered frame: the camera, the level's render stages and entities, the hand, then the HUD overlays and the open screen.
   public Frame frame() {
      float pt = 1.0F;
      MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
      buffers.clearCounts();
      Camera camera = null;
      float[] fog = null;
      GuiGraphics g = new GuiGraphics(minecraft, buffers);
      if (localPlayer != null) {
         camera = minecraft.f_91063_.m_109153_();
         camera.m_90575_(minecraft.f_91073_, localPlayer, false, false, pt);
         minecraft.m_91290_().prepare(camera);
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, pt, localPlayer.m_146909_(), 0.0F));
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, pt, 70.0D, true));
         ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(camera, pt, 0.0F, 0.0F, 0.0F);
         MinecraftForge.EVENT_BUS.post(color);
         ViewportEvent.RenderFog planes = new ViewportEvent.RenderFog(camera.m_167685_(), camera, pt, 0.0F, 192.0F);
         boolean set = MinecraftForge.EVENT_BUS.post(planes);
         fog = new float[] {color.getRed(), color.getGreen(), color.getBlue(), set ? planes.getNearPlaneDistance() : 0.0F, set ? planes.getFarPlaneDistance() : 192.0F};
         PoseStack pose = new PoseStack();
         for (Entity e : minecraft.f_91073_.m_104735_()) renderEntity(e, pose, buffers, pt);
         for (BlockEntity e : minecraft.f_91073_.blockEntities()) renderBlockEntity(e, pose, buffers, pt);
         for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, pt, camera));
         // The first-person hand: the held item is drawn through the item renderer unless a listener took the hand over.
         if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, pose, buffers, 15728880, pt, localPlayer.m_21205_()))) {
            if (!localPlayer.m_21205_().m_41619_())
               new ItemInHandRenderer(minecraft.m_91291_()).m_269530_(localPlayer, localPlayer.m_21205_(), net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, pose, buffers, 15728880);
            else if (!localPlayer.m_20145_() && !MinecraftForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, 15728880, localPlayer, localPlayer.m_5737_()))) {
               PlayerRenderer arms = (PlayerRenderer)minecraft.m_91290_().playerRenderers.get(localPlayer.m_108564_());
               if (localPlayer.m_5737_() == HumanoidArm.RIGHT) arms.m_117770_(pose, buffers, 15728880, localPlayer);
               else arms.m_117813_(pose, buffers, 15728880, localPlayer);
            }
         }
         ForgeGui gui = new ForgeGui(minecraft, minecraft.m_91291_());
         int w = minecraft.m_91268_().m_85445_(), h = minecraft.m_91268_().m_85446_();
         for (NamedGuiOverlay overlay : overlays)
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(overlay))) overlay.overlay().render(gui, g, pt, w, h);
         bossBars(g, w, h);
         MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, pt));
      }
      if (minecraft.f_91080_ != null) {
         minecraft.f_91080_.m_88315_(g, 0, 0, pt);
         MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(g, 0, 0));
      }
      buffers.m_109911_();
      return new Frame(List.copyOf(g.strings()), Map.copyOf(buffers.vertexCounts()), minecraft.f_91080_ == null ? null : minecraft.f_91080_.getClass().getSimpleName(), camera, fog, List.copyOf(g.fills()));
   }

   // The boss bars the player was given, top down from y 12 as Minecraft's BossHealthOverlay: each a BossEventProgress (cancelled:
   // not drawn) whose increment steps to the next, up to a third of the screen.
   private void bossBars(GuiGraphics g, int w, int h) {
      int y = 12;
      for (ServerBossEvent boss : player == null ? List.<ServerBossEvent>of() : List.copyOf(player.bossEvents)) {
         if (!boss.m_8323_()) continue;
         LerpingBossEvent bar = new LerpingBossEvent(boss.m_18860_(), boss.m_18861_(), boss.m_142717_(), null, null);
         CustomizeGuiOverlayEvent.BossEventProgress event = new CustomizeGuiOverlayEvent.BossEventProgress(g, bar, y, 19);
         if (!MinecraftForge.EVENT_BUS.post(event)) g.m_280653_(minecraft.f_91062_, bar.m_18861_(), w / 2, y - 9, 16777215);
         if ((y += event.getIncrement()) >= h / 3) break;
      }
   }

   // ---- Player actions: the inputs a player has, each through the game path that posts Forge's events. A click first sets the
   // client's hit result to what it aims at (a miss when nothing), as the client's pick has it.

   // Right click with nothing aimed at, held for the given client ticks (0: a click) and let go, as Minecraft.startUseItem per
   // hand: InteractionKeyMappingTriggered, then the server's useItem (RightClickItem, Item.use); an item still in use when the
   // button is let go is released (releaseUsing).
   public InteractionResult use(int ticks) {
      minecraft.f_91077_ = BlockHitResult.m_82426_(localPlayer.m_20182_(), Direction.UP, localPlayer.m_20183_());
      return rightClick(ticks, false, hand -> InteractionResult.PASS);
   }

   public InteractionResult use() {
      return use(0);
   }

   // Right click on a block face: per hand, the server's useItemOn (RightClickBlock, then the item's useOn), else the item's use.
   public InteractionResult useOn(BlockPos pos, Direction face) {
      BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
      minecraft.f_91077_ = hit;
      return rightClick(0, true, hand -> player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21120_(hand), hand, hit));
   }

   // Right click on an entity (at the middle of its box): per hand, EntityInteractSpecific (then the entity's interactAt),
   // EntityInteract (then its interact), else the item's use.
   public InteractionResult interact(Entity target) {
      Vec3 at = new Vec3(0.0, target.m_20206_() / 2.0, 0.0);
      aim(target);
      return rightClick(0, false, hand -> {
         InteractionResult r = ForgeHooks.onInteractEntityAt(player, target, at, hand);
         if (r == null) r = target.m_7111_(player, at, hand);
         return r.m_19077_() ? r : player.m_36157_(target, hand);
      });
   }

   private InteractionResult rightClick(int ticks, boolean block, Function<InteractionHand, InteractionResult> aimed) {
      InteractionResult result = InteractionResult.PASS;
      if (mouse(1, true)) {
         for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(1, hand);
            if (MinecraftForge.EVENT_BUS.post(click)) {
               if (click.shouldSwingHand()) player.m_21011_(hand, true);
               break;
            }
            ItemStack stack = player.m_21120_(hand);
            if ((result = aimed.apply(hand)) == InteractionResult.FAIL && block) break;
            if (!result.m_19077_() && !stack.m_41619_()) result = player.f_8941_.m_6261_(player, player.m_9236_(), stack, hand);
            if (result.m_19077_()) {
               player.m_21011_(hand, true);
               break;
            }
         }
      }
      tick(ticks);
      mouse(1, false);
      if (player.m_6117_()) player.f_8906_.m_7502_(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM, BlockPos.f_121853_, Direction.DOWN));
      return result;
   }

   // Left click on an entity: InteractionKeyMappingTriggered, then the server's Player.attack (AttackEntityEvent, the hit).
   public void attack(Entity target) {
      aim(target);
      leftClick(() -> player.m_5706_(target));
   }

   // The entity aimed at, as the client's pick finds it: its client copy.
   private void aim(Entity target) {
      Entity copy = copies.get(target);
      minecraft.f_91077_ = new EntityHitResult(copy != null ? copy : target);
   }

   // Left click on a block, held until it breaks: the mining start and finish, each LeftClickBlock on the server, then
   // destroyBlock with BreakEvent; true when the block is gone.
   public boolean breakBlock(BlockPos pos) {
      minecraft.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
      leftClick(() -> {
         for (ServerboundPlayerActionPacket.Action action : List.of(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK))
            player.f_8906_.m_7502_(new ServerboundPlayerActionPacket(action, pos, Direction.UP));
      });
      return player.m_9236_().m_8055_(pos).m_60795_();
   }

   private void leftClick(Runnable action) {
      if (mouse(0, true)) {
         InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND);
         if (!MinecraftForge.EVENT_BUS.post(click)) action.run();
         if (click.shouldSwingHand()) player.m_21011_(InteractionHand.MAIN_HAND, true);
      }
      mouse(0, false);
   }

   // A mouse button pressed or let go (MouseButton.Pre; cancelled, the button does nothing), holding its key mapping.
   private boolean mouse(int button, boolean down) {
      if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, down ? 1 : 0, 0))) return false;
      (button == 0 ? minecraft.f_91066_.f_92096_ : minecraft.f_91066_.f_92095_).m_7249_(down);
      return true;
   }

   // The drop key (the whole stack with Ctrl): the client's drop, whose action packet the server then handles.
   public void drop(boolean fullStack) {
      localPlayer.m_108700_(fullStack);
      localPlayer.sentActions.forEach(player.f_8906_::m_7502_);
      localPlayer.sentActions.clear();
   }

   // The jump key for one tick: its key mapping held, the client's movement input and the player jumping.
   public void jump() {
      press("key.jump", 1);
      localPlayer.f_108618_.f_108572_ = true;
      player.m_6862_(true);
      tick();
      localPlayer.f_108618_.f_108572_ = false;
      player.m_6862_(false);
   }

   // Quitting: the server stops (ServerStoppingEvent, the player leaves, each level unloads, ServerStoppedEvent), then the
   // client's level unloads.
   public void stop() {
      MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
      ClientLevel client = minecraft.f_91073_;
      if (player != null) leave();
      for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
      MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
      if (client != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(client));
   }

   // The server's entity tracking for the player: an entity within its tracking range that it newly sees is paired (startSeenByPlayer, then
   // PlayerEvent.StartTracking), one it no longer sees is unpaired (stopSeenByPlayer).
   private void track() {
      if (tracker != player) {
         if (tracker != null) tracked.forEach(e -> e.m_6452_(tracker));
         tracked.clear();
         tracker = player;
      }
      Set<Entity> now = new HashSet<>(toList(player.m_284548_().m_8583_()));
      now.removeIf(e -> !PacketDistributor.tracks(player, e));
      for (Entity e : List.copyOf(tracked)) if (!now.contains(e) && tracked.remove(e)) e.m_6452_(player);
      for (Entity e : now) if (tracked.add(e)) {
         e.m_6457_(player);
         MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
      }
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private void renderBlockEntity(BlockEntity e, PoseStack pose, MultiBufferSource buffers, float pt) {
      BlockEntityRenderer renderer = minecraft.m_167982_().renderers.get(e.m_58903_());
      if (renderer == null) return;
      pose.m_85836_();
      renderer.m_6922_(e, pt, pose, buffers, 15728880, OverlayTexture.f_118083_);
      pose.m_85849_();
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private void renderEntity(Entity e, PoseStack pose, MultiBufferSource buffers, float pt) {
      EntityRenderer renderer = minecraft.m_91290_().m_114382_(e);
      if (renderer == null) return;
      if (e instanceof Player p && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, pt, pose, buffers, 15728880))) return;
      if (e instanceof LivingEntity l && MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(l, pt, pose))) return;
      pose.m_85836_();
      renderer.m_7392_(e, e.m_146908_(), pt, pose, buffers, 15728880);
      pose.m_85849_();
   }
}
