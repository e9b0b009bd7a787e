package com.ralriren;

import java.util.List;
import java.util.stream.Collectors;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpawnTokens;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

// The stand-in host with the mod, booted once per JVM; each test gets an empty world and a freshly joined player.
public abstract class HostTest {
   protected static Host host;
   protected ServerPlayer player;

   @BeforeAll
   static void boot() {
      host = Host.get();
   }

   @BeforeEach
   void joinPlayer() {
      for (ServerLevel level : host.server.m_129785_()) {
         for (Entity e : List.copyOf((List<Entity>)toList(level.m_8583_()))) if (!(e instanceof Player)) e.m_146870_();
         level.removeDiscarded();
      }
      // Entity randoms are seeded from entity ids: each test counts ids from the same start, so its rolls don't hang on test order.
      try {
         java.lang.reflect.Field next = Entity.class.getDeclaredField("nextId");
         next.setAccessible(true);
         next.setInt(null, 100000);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
      player = host.join("Tester");
      host.tick();
   }

   private static <T> List<T> toList(Iterable<T> it) {
      List<T> out = new java.util.ArrayList<>();
      it.forEach(out::add);
      return out;
   }

   protected String chat() {
      return player.chatMessages.stream().map(Component::getString).collect(Collectors.joining("\n"));
   }

   protected String actionBar() {
      return player.actionBarMessages.stream().map(Component::getString).collect(Collectors.joining("\n"));
   }

   protected CompoundTag bond() {
      return player.getPersistentData().m_128469_("ralriren_bond");
   }

   // A bonded player whose suit has formed: the operator override to READY, then the Summon key and the forming time.
   protected void bonded() {
      host.command("spawnproof bond ready");
      host.tick();
      host.press("summon", 1);
      host.tick(120);
   }

   // Redeems spawn tokens by holding use on each, as the token item asks; the main hand gets back what it held.
   protected void redeem(int count) {
      ItemStack held = player.m_21205_();
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RalriRen.SPAWN_TOKEN.get(), count));
      for (int i = 0; i < count; i++) host.use(22);
      player.m_21008_(InteractionHand.MAIN_HAND, held);
   }

   // Buys every tier of each node the way the skill tree's buttons do, with enough XP levels, and spawn tokens redeemed for a
   // tier priced in them.
   protected void learn(String... ids) {
      player.m_6749_(100);
      host.tick(2);
      for (String id : ids) {
         String full = id.contains(":") ? id : "ralriren:" + id;
         List<SkillDefinitions.Tier> tiers = SkillDefinitions.nodes().get(full).tiers();
         for (int tier = 0; tier < 4; tier++) {
            int rank = SkillProgress.rank(host.localPlayer, full);
            if (rank < tiers.size() && tiers.get(rank).tokenCost() > SpawnTokens.balance(player))
               redeem(tiers.get(rank).tokenCost() - SpawnTokens.balance(player));
            SkillNetwork.request(1, full, rank, SkillTreeScreen.revision());
            host.tick(4);
         }
      }
   }

   // Another player, on a client of its own: what it types in chat, and what its client sends, as that player.
   protected void typed(ServerPlayer other, String command) throws CommandSyntaxException {
      host.commands.execute(command, new CommandSourceStack(other, 2));
      host.tick();
   }

   protected void sent(ServerPlayer other, Runnable client) {
      SimpleChannel.clientPlayer = other;
      client.run();
      SimpleChannel.clientPlayer = player;
      host.tick(4);
   }

   // Another player bonds and buys single-tier nodes after "spawn": the operator override, its Summon key, a spawn token
   // redeemed by holding use, then the purchases from its skill tree.
   protected void bondOther(ServerPlayer other, String... ids) throws CommandSyntaxException {
      typed(other, "spawnproof bond ready");
      sent(other, SpawnNetwork::requestBond);
      host.tick(120);
      other.m_6749_(100);
      other.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RalriRen.SPAWN_TOKEN.get()));
      other.f_8941_.m_6261_(other, other.m_9236_(), other.m_21205_(), InteractionHand.MAIN_HAND);
      host.tick(22);
      sent(other, () -> SkillNetwork.request(1, "ralriren:spawn", 0, SkillTreeScreen.revision()));
      for (String id : ids) sent(other, () -> SkillNetwork.request(1, "ralriren:" + id, 0, SkillTreeScreen.revision()));
   }
}
