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
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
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
import net.minecraft.core.Registry;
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
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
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
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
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
   private final List<NamedGuiOverlay> overlays = new ArrayList<>();
   private final List<PreparableReloadListener> clientReloads = new ArrayList<>();
   private final Map<KeyMapping, Integer> held = new HashMap<>();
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
      reloadData();
      MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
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
      json(data, "damage_type").forEach((id, j) -> {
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
      if (player != null) leave();
      ServerPlayer p = new ServerPlayer(server, overworld, name);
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
      localPlayer = new LocalPlayer(level, player.m_7755_().getString());
      localPlayer.m_20084_(player.m_20148_());
      minecraft.f_91073_ = level;
      minecraft.f_91074_ = localPlayer;
      minecraft.setCameraEntity(localPlayer);
      syncClient();
   }

   public void leave() {
      MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
      MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
      player.m_146870_();
      ((Level)player.m_9236_()).removeDiscarded();
      server.m_6846_().remove(player);
      PacketDistributor.PLAYERS.remove(player);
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
   public void press(String name, int ticks) {
      KeyMapping key = key(name);
      key.click();
      key.m_7249_(true);
      held.put(key, Math.max(1, ticks));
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
         for (Entity e : List.copyOf((List<Entity>)toList(level.m_8583_()))) if (!e.m_213877_()) tickEntity(e);
         level.removeDiscarded();
      }
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
      SimpleChannel.deliverPending();
      NetworkEvent.runQueuedWork();
      if (localPlayer == null) return;
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
      syncClient();
      MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, localPlayer));
      MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, localPlayer));
      minecraft.m_91106_().m_120389_(minecraft.m_91104_());
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
      // The client reports where its player is, as a client sends a move packet every tick.
      if (player != null && !player.m_213877_()) player.f_8906_.m_7185_(new ServerboundMovePlayerPacket(localPlayer.m_20185_(), localPlayer.m_20186_(), localPlayer.m_20189_(), localPlayer.m_146908_(), localPlayer.m_146909_(), true, true));
      held.replaceAll((key, left) -> left - 1);
      held.entrySet().removeIf(e -> {
         if (e.getValue() > 0) return false;
         e.getKey().m_7249_(false);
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
      List<Entity> seen = new ArrayList<>();
      for (Entity e : player.m_9236_() instanceof ServerLevel s ? s.m_8583_() : List.<Entity>of()) seen.add(e == player ? localPlayer : e);
      minecraft.f_91073_.sync(seen);
   }

   public record Frame(List<String> strings, Map<RenderType, Integer> vertices, String screen) {
      public int vertexCount() {
         return vertices.values().stream().mapToInt(Integer::intValue).sum();
      }
   }

   // One rendered frame: the camera, the level's render stages and entities, the hand, then the HUD overlays and the open screen.
   public Frame frame() {
      float pt = 1.0F;
      MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
      buffers.clearCounts();
      GuiGraphics g = new GuiGraphics(minecraft, buffers);
      if (localPlayer != null) {
         Camera camera = new Camera();
         camera.m_90575_(minecraft.f_91073_, localPlayer, false, false, pt);
         minecraft.m_91290_().prepare(camera);
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, pt, localPlayer.m_146909_(), 0.0F));
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, pt, 70.0D, true));
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, pt, 0.0F, 0.0F, 0.0F));
         MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera.m_167685_(), camera, pt, 0.0F, 192.0F));
         PoseStack pose = new PoseStack();
         for (Entity e : minecraft.f_91073_.m_104735_()) renderEntity(e, pose, buffers, pt);
         for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, pt, camera));
         MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, pose, buffers, 15728880, pt, localPlayer.m_21205_()));
         ForgeGui gui = new ForgeGui(minecraft, minecraft.m_91291_());
         int w = minecraft.m_91268_().m_85445_(), h = minecraft.m_91268_().m_85446_();
         for (NamedGuiOverlay overlay : overlays)
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(overlay))) overlay.overlay().render(gui, g, pt, w, h);
         MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, pt));
      }
      if (minecraft.f_91080_ != null) {
         minecraft.f_91080_.m_88315_(g, 0, 0, pt);
         MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(g, 0, 0));
      }
      buffers.m_109911_();
      return new Frame(List.copyOf(g.strings()), Map.copyOf(buffers.vertexCounts()), minecraft.f_91080_ == null ? null : minecraft.f_91080_.getClass().getSimpleName());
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
