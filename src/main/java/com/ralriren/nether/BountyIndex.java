/*
 * Keeps a saved, per-level record of humanoid mobs that Bounties can target. Each record holds the
 * mob's UUID, its last block position and a display description. Join events and a check every 200
 * ticks per humanoid refresh the records. Records are dropped when a mob turns ineligible, is
 * killed or discarded, or changes dimension, while plain unloading keeps them so unloaded mobs
 * stay targetable. A LinkedHashMap ordered from least to most recently changed is capped at LIMIT
 * by evicting from its head. The records are persisted as the "Humanoids" list.
 */
package com.ralriren.nether;

import com.ralriren.forge.HellSmith;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Bounded per-level memory of humanoid mobs that can become bounty targets. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class BountyIndex extends SavedData {
    /**
     * The cap applies both when remembering and when loading.
     */
    public static final int LIMIT = 16_384;
    public record Entry(UUID id, BlockPos pos, String description) {}
    /**
     * Iteration order runs from the least to the most recently changed entry, and eviction relies
     * on that order.
     */
    private final LinkedHashMap<UUID, Entry> entries = new LinkedHashMap<>();

    public static BountyIndex get(ServerLevel level) {
        // Fetches this level's instance from its data storage, loading or creating it on first
        // use.
        return level.m_8895_().m_164861_(BountyIndex::load, BountyIndex::new, "ralriren_bounties");
    }
    public Collection<Entry> entries() { return Collections.unmodifiableCollection(entries.values()); }
    public Entry entry(UUID id) { return entries.get(id); }

    public static boolean humanoid(Entity e) { return e instanceof Villager || e instanceof WanderingTrader || e instanceof AbstractIllager; }
    /**
     * Excludes HellSmith, dead or removed mobs, and mobs marked with either owner key in their
     * persistent data. Those owner marks keep mobs used by hunts or trials out of bounties.
     */
    public static boolean eligible(Mob m) {
        return !(m instanceof HellSmith) && humanoid(m) && m.m_6084_() && !m.m_213877_()
                && !m.getPersistentData().m_128403_("SpawnHuntOwner")
                && !m.getPersistentData().m_128403_("TrialOwner");
    }
    public static String description(Mob m) {
        if (m instanceof WanderingTrader) return "Wandering trader";
        if (m instanceof Villager v) {
            // Uses the profession's registry path. For example, "armorer" becomes "Armorer" and
            // "leather_worker" becomes "Leather worker", while the three listed paths get fixed
            // names.
            String job = BuiltInRegistries.f_256735_.m_7981_(v.m_7141_().m_35571_()).m_135815_();
            return switch (job) {
                case "none" -> "Villager";
                case "nitwit" -> "Drifter";
                case "weaponsmith", "toolsmith" -> "Blacksmith";
                default -> Character.toUpperCase(job.charAt(0)) + job.substring(1).replace('_', ' ');
            };
        }
        // Illagers fall back to their entity type's display name.
        return m.m_6095_().m_20676_().getString();
    }

    public void remember(Mob m) {
        // Remembering an ineligible mob removes it instead, so a stale record cannot outlive
        // eligibility.
        if (!eligible(m)) {
            remove(m.m_20148_());
            return;
        }
        // m_7949_ stores a fixed copy of the position, so later movement of the mob does not alter
        // the record.
        Entry next = new Entry(m.m_20148_(), m.m_20183_().m_7949_(), description(m));
        // An unchanged record returns early without marking the data dirty, which keeps periodic
        // refreshes from causing saves.
        if (next.equals(entries.get(next.id))) return;
        // Removing before putting moves the key to the tail. Putting an existing key alone would
        // keep its old place and break eviction order.
        entries.remove(next.id); entries.put(next.id, next);
        while (entries.size() > LIMIT) entries.remove(entries.keySet().iterator().next());
        m_77762_();
    }
    /**
     * The data is marked dirty only when a record actually existed.
     */
    public void remove(UUID id) { if (entries.remove(id) != null) m_77762_(); }

    public static BountyIndex load(CompoundTag tag) {
        BountyIndex out = new BountyIndex();
        // Reads only compound elements (type 10) of the list. Records without an Id are skipped,
        // and loading stops adding records at LIMIT.
        for (Tag raw : tag.m_128437_("Humanoids", 10)) {
            CompoundTag t = (CompoundTag) raw;
            if (t.m_128403_("Id") && out.entries.size() < LIMIT) {
                UUID id = t.m_128342_("Id");
                out.entries.put(id, new Entry(id, BlockPos.m_122022_(t.m_128454_("Pos")), t.m_128461_("Description")));
            }
        }
        return out;
    }
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Records are written in map order, so load restores the same eviction order.
        for (Entry e : entries.values()) {
            CompoundTag t = new CompoundTag(); t.m_128362_("Id", e.id); t.m_128356_("Pos", e.pos.m_121878_()); t.m_128359_("Description", e.description); list.add(t);
        }
        tag.m_128365_("Humanoids", list);
        return tag;
    }

    @SubscribeEvent public static void join(EntityJoinLevelEvent e) {
        if (e.getLevel() instanceof ServerLevel level && e.getEntity() instanceof Mob m && humanoid(m)) get(level).remember(m);
    }
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent e) {
        // Every humanoid re-records itself every 200 ticks (10 s), keeping stored positions near
        // current.
        if (e.getEntity() instanceof Mob m && humanoid(m) && m.f_19797_ % 200 == 0 && m.m_9236_() instanceof ServerLevel level) get(level).remember(m);
    }
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent e) {
        if (e.getLevel() instanceof ServerLevel level && humanoid(e.getEntity())) {
            Entity.RemovalReason reason = e.getEntity().m_146911_();
            // Only removals that destroy the entity, or dimension changes, delete the record.
            // Chunk unloading keeps it.
            if (reason != null && (reason.m_146965_() || reason == Entity.RemovalReason.CHANGED_DIMENSION)) get(level).remove(e.getEntity().m_20148_());
        }
    }
}
