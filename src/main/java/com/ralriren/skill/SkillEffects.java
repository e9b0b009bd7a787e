/*
 * Turns a player's skill values into attribute modifiers and timed suit restores on the server.
 * maintain recomputes every modifier from SkillProgress values and suit state, and apply changes a
 * modifier only when its amount differs. maintain runs at the end of each server player tick and
 * again when equipment changes. The tick and kill handlers also add necroplasm and restore
 * percentages when the bond is active. protectionPoints lets other code add suit protection to a
 * worn armor score.
 */
package com.ralriren.skill;

import com.ralriren.common.Bonding;
import com.ralriren.common.DarknessEnvelopment;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.StreetFight;
import com.ralriren.common.SuitDefenses;
import com.ralriren.common.SuitModes;
import com.ralriren.common.WeaponMaster;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Centralizes every currently wired passive skill effect as non-stacking attributes and server tick behavior. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class SkillEffects {
    /**
     * Fixed UUIDs derived from "ralriren:skill/<name>" stay the same across restarts. apply finds
     * and replaces its own modifier by UUID, so modifiers never stack; fist_recovery and speed
     * both sit on f_22283_ because their IDs differ.
     */
    private static final Map<String, UUID> IDS = Map.of("health", id("health"), "armor", id("armor"), "toughness", id("toughness"), "knockback", id("knockback"),
            "speed", id("speed"), "damage", id("damage"), "fist_recovery", id("fist_recovery"), "walking", id("walking"));
    /**
     * Fixed text for each name gives the same UUID on every start and on every player.
     */
    private static UUID id(String name) { return UUID.nameUUIDFromBytes(("ralriren:skill/" + name).getBytes(StandardCharsets.UTF_8)); }
    private SkillEffects() {}

    /** Recomputes this player's skill attribute modifiers. */
    public static void maintain(ServerPlayer player) {
        // When this is false every modifier below receives 0, which apply turns into a removal, so
        // all bonuses drop together.
        boolean active = Bonding.active(player) && player.m_6084_() && !player.m_5833_() && !NoHandsCanHold.active(player);
        // With health 6, health_penalty 2 and DarknessEnvelopment active, the modifier is 6 - 2 +
        // 2 = 6.
        apply(player, Attributes.f_22276_, "health", active ? SkillProgress.value(player, "health") - SkillProgress.value(player, "health_penalty") + (DarknessEnvelopment.active(player) ? 2 : 0) : 0, AttributeModifier.Operation.ADDITION);
        // A present armor_total overrides armor_bonus and is stored less 8, so armor_total 12 adds
        // 4. Without it, armor_bonus is added as it is.
        apply(player, Attributes.f_22284_, "armor", active ? SkillProgress.has(player, "armor_total") ? SkillProgress.value(player, "armor_total") - 8 : SkillProgress.value(player, "armor_bonus") : 0, AttributeModifier.Operation.ADDITION);
        // The choice depends on armor_total being present; in that case toughness_total is stored
        // less 2, so 5 adds 3.
        apply(player, Attributes.f_22285_, "toughness", active ? SkillProgress.has(player, "armor_total") ? SkillProgress.value(player, "toughness_total") - 2 : SkillProgress.value(player, "toughness_bonus") : 0, AttributeModifier.Operation.ADDITION);
        // Capped at 1, so a knockback_resistance of 1.4 adds only 1.
        apply(player, Attributes.f_22278_, "knockback", active ? Math.min(1, SkillProgress.value(player, "knockback_resistance")) : 0, AttributeModifier.Operation.ADDITION);
        // MULTIPLY_TOTAL scales the whole value: walk_bonus 0.2 with walk_penalty 0.05 multiplies
        // it by 1.15.
        apply(player, Attributes.f_22279_, "walking", active ? SkillProgress.value(player, "walk_bonus") - SkillProgress.value(player, "walk_penalty") : 0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Applies -2 while active under the same held-item check used for fist below, in any suit
        // mode; its separate UUID keeps it apart from the speed modifier on the same attribute.
        apply(player, Attributes.f_22283_, "fist_recovery", active && player.m_21205_().m_41619_() ? -2 : 0, AttributeModifier.Operation.ADDITION);
        // Fist bonuses need suit mode 0 together with that held-item check.
        boolean fist = active && SuitModes.current(player) == 0 && player.m_21205_().m_41619_();
        apply(player, Attributes.f_22283_, "speed", fist ? SkillProgress.value(player, "unarmed_speed") : 0, AttributeModifier.Operation.MULTIPLY_BASE);
        // unarmed_damage counts only while HeavyHitter is damaging, and fist_bonus while either
        // HeavyHitter or StreetFight is. With 3, a street damage of 2 and 1, the total is 6.
        apply(player, Attributes.f_22281_, "damage", fist ? (HeavyHitter.damaging(player) ? SkillProgress.value(player, "unarmed_damage") : 0) + StreetFight.damage(player) + ((HeavyHitter.damaging(player) || StreetFight.damaging(player)) ? SkillProgress.value(player, "fist_bonus") : 0) : 0, AttributeModifier.Operation.ADDITION);
        WeaponMaster.maintain(player);
        // Brings m_21223_ down to m_21233_ once the modifiers above may have lowered it.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /**
     * Replaces the named modifier only when its amount changes, so an unchanged value costs one
     * lookup each tick. An amount of 0 just removes the old modifier, and a missing attribute is
     * skipped.
     */
    private static void apply(ServerPlayer player, Attribute attribute, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance value = player.m_21051_(attribute); if (value == null) return; UUID id = IDS.get(name); AttributeModifier old = value.m_22111_(id);
        if (old != null && old.m_22218_() == amount) return; if (old != null) value.m_22120_(id);
        if (amount != 0) value.m_22118_(new AttributeModifier(id, "Hellspawn " + name, amount, op));
    }
    /**
     * Runs once per tick on the server in the END phase. maintain is called before the gate so
     * that inactive players lose their modifiers, while the timed restores below need the active
     * state.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return; maintain(player); if (NoHandsCanHold.active(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()) return;
        // Every 20 ticks, necro_regen is cut to an int and added to necroplasm, so 2.7 adds 2 and
        // a value below 1 adds nothing.
        if (player.f_19797_ % 20 == 0 && SkillProgress.value(player, "necro_regen") > 0) SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) + (int) SkillProgress.value(player, "necro_regen"));
        if (player.f_19797_ % 60 == 0) SuitModes.restorePercent(player, SkillProgress.value(player, "tolerance_restore"));
        // Every 100 ticks, dark_restore applies when m_46462_ holds or m_46803_ at the player's
        // block position is 7 or less.
        if (player.f_19797_ % 100 == 0) { int regen = (int) SkillProgress.value(player, "dark_restore"); if (regen > 0 && (player.m_9236_().m_46462_() || player.m_9236_().m_46803_(player.m_20183_()) <= 7)) SuitModes.restorePercent(player, regen); }
    }
    /**
     * Targets that earn animal_restore instead of kill_restore.
     */
    private static boolean animal(LivingEntity entity) { return entity instanceof Animal || entity instanceof WaterAnimal || entity instanceof AmbientCreature; }
    /**
     * Counts only Mob deaths credited to an active, bonded player, and skips targets for which
     * m_7307_ with the player is true.
     */
    @SubscribeEvent public static void kill(LivingDeathEvent event) { if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || NoHandsCanHold.active(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_() || !(event.getEntity() instanceof Mob) || event.getEntity().m_7307_(player)) return;
        if (SkillProgress.has(player, "kill_restore")) player.m_5634_(1.0F);
        // A boss is the dragon, the wither, or any entity type in the ralriren:bosses tag, and it
        // takes boss_restore rather than kill_restore.
        boolean boss = event.getEntity() instanceof EnderDragon || event.getEntity() instanceof WitherBoss || event.getEntity().m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("ralriren", "bosses")));
        // The key is chosen as boss, then Enemy, then animal. "no_reward" is not in the effect
        // whitelist, so no tier can give it a value.
        int gain = (int) SkillProgress.value(player, boss ? "boss_restore" : event.getEntity() instanceof Enemy ? "kill_restore" : animal(event.getEntity()) ? "animal_restore" : "no_reward");
        if (gain > 0) SuitModes.restorePercent(player, gain); }

    /**
     * Adds 4 per suit level of this enchantment, capped at 20: worn 8 with level 2 gives 16, with
     * level 4 it gives 20. Unbonded players keep their worn score.
     */
    public static int protectionPoints(Player player, int worn) { if (!Bonding.active(player)) return worn; return Math.min(20, worn + 4 * SuitDefenses.level(player, Enchantments.f_44965_)); }
    /**
     * Recomputes at once so held-item modifiers follow a hand or armor change without waiting for
     * the next tick.
     */
    @SubscribeEvent public static void equipment(LivingEquipmentChangeEvent event) { if (event.getEntity() instanceof ServerPlayer player) maintain(player); }
}
