// Stand-in for Minecraft's MinecraftServer: its levels by dimension, the player list and its thread; no tick loop.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiFunction;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MinecraftServer {
   private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
   private final PlayerList playerList = new PlayerList();
   private final Thread thread = Thread.currentThread();
   // Host: rolls a loot table by its id with a random, as the server's loot data with Forge's global loot modifiers.
   public BiFunction<ResourceLocation, RandomSource, List<ItemStack>> lootTables = (table, random) -> List.of();

   // Host: makes and keeps the level of a dimension.
   public ServerLevel createLevel(ResourceKey<Level> dimension, long seed) {
      ServerLevel level = new ServerLevel(this, dimension, seed);
      levels.put(dimension, level);
      return level;
   }

   public ServerLevel m_129880_(ResourceKey<Level> dimension) {
      return levels.get(dimension);
   }

   public ServerLevel m_129783_() {
      return levels.get(Level.f_46428_);
   }

   public Iterable<ServerLevel> m_129785_() {
      return levels.values();
   }

   public PlayerList m_6846_() {
      return playerList;
   }

   public boolean m_18695_() {
      return Thread.currentThread() == thread;
   }

   // The stand-in world is never hardcore.
   public boolean m_7035_() {
      return false;
   }
}
