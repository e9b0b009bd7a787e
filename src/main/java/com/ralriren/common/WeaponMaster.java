/*
 * Makes a held weapon, or a ranged shot, deal at least the player's empty-hand damage. adjusted
 * lifts damage below the fist value up to it and adds 2 to damage above it; with a fist of 6, a 5
 * becomes 6, a 7 becomes 9 and a 6 stays 6. maintain sets an ADDITION modifier on attack damage
 * sized to reach that target, and adds a speed modifier while In The Zone. Projectiles store the
 * fist value when fired, and rangedHit applies it on impact. PREVIOUS remembers each player's last
 * held weapon modifiers so withoutWeapon can exclude them.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Held weapons and ranged shots deal at least the trained fist damage, plus 2 when they exceed it. In The Zone adds attack speed, faster draws and +1 damage.
@Mod.EventBusSubscriber(modid = "ralriren") public final class WeaponMaster { public static final UUID ID=UUID.fromString("b50208f7-78f2-4a6d-83e0-e1e2133f7b93"),ZONE_SPEED=UUID.fromString("962a8c22-e93e-4bb0-ac2f-a1d6f3fd78ee"); private static final UUID FIST=UUID.fromString("449b222e-3124-4a4a-9a6c-1a45c27f0601"),HEAVY=UUID.nameUUIDFromBytes("ralriren:skill/damage".getBytes(StandardCharsets.UTF_8)),VANILLA_WEAPON=UUID.fromString("cb3f55d3-645c-4f38-a497-9c13a33db5cf");private static final Map<Player,Set<UUID>> PREVIOUS=new WeakHashMap<>(); private static final TagKey<EntityType<?>> PROJECTILES=TagKey.m_203882_(Registries.f_256939_,new ResourceLocation("ralriren","weapon_projectiles")); private WeaponMaster(){} public static boolean enabled(Player p){return Bonding.active(p)&&p.m_6084_()&&!p.m_5833_()&&SkillProgress.has(p,"weapon_master");}public static boolean inZone(Player p){return enabled(p)&&p.m_21023_(RalriRen.IN_THE_ZONE.get());}public static boolean weapon(ItemStack s){return !s.m_41619_()&&(s.m_41720_() instanceof ProjectileWeaponItem||s.m_41720_() instanceof TridentItem||!s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).isEmpty());}public static double adjusted(double base,double fist){return base<fist?fist:base>fist?base+2:base;}
    /**
     * Builds a detached copy of attack damage with the same base value. It keeps only modifiers
     * that do not belong to this class, the fist bonus, the HEAVY or vanilla weapon UUIDs, the
     * current main-hand item, or the weapon recorded in PREVIOUS.
     */
    private static AttributeInstance withoutWeapon(Player p){ AttributeInstance actual=p.m_21051_(Attributes.f_22281_),copy=new AttributeInstance(Attributes.f_22281_,i->{}); copy.m_22100_(actual.m_22115_()); Set<UUID> previous=new HashSet<>(PREVIOUS.getOrDefault(p,Set.of())); previous.add(ID); previous.add(FIST); previous.add(HEAVY); previous.add(VANILLA_WEAPON); for(AttributeModifier m:p.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) previous.add(m.m_22209_()); for(AttributeModifier m:actual.m_22122_()) if(!previous.contains(m.m_22209_())) copy.m_22118_(m); return copy; }
    // Attack damage the player would deal empty-handed: the live attribute without the held weapon's or this class's modifiers, plus the trained fist bonus.
    public static double fistDamage(Player p){ return fistDamage(p,withoutWeapon(p)); }
    /**
     * Adds a temporary +5 fist modifier when fist_base is trained, reads the value, then removes
     * the modifier so the copy is unchanged for the caller. With base 1 and no other modifiers
     * this gives 6.
     */
    private static double fistDamage(Player p,AttributeInstance clean){boolean base=SkillProgress.has(p,"fist_base");if(base)clean.m_22118_(new AttributeModifier(FIST,"Hypothetical fist",5,AttributeModifier.Operation.ADDITION));double fist=clean.m_22135_();if(base)clean.m_22120_(FIST);return fist;}
    /**
     * The zone speed modifier is MULTIPLY_TOTAL 1, which doubles attack speed; it exists only
     * while a weapon is held and In The Zone is active. Without a weapon, the damage modifier is
     * removed and nothing else runs. Each weapon modifier is removed before being added so every
     * UUID appears once in the copy, and the set of UUIDs is recorded for the next call.
     */
    public static void maintain(ServerPlayer p){boolean ok=enabled(p),held=ok&&weapon(p.m_21205_()),zone=held&&p.m_21023_(RalriRen.IN_THE_ZONE.get());AttributeInstance speed=p.m_21051_(Attributes.f_22283_);if(zone&&speed.m_22111_(ZONE_SPEED)==null)speed.m_22118_(new AttributeModifier(ZONE_SPEED,"Weapon Master: In The Zone",1,AttributeModifier.Operation.MULTIPLY_TOTAL));else if(!zone&&speed.m_22111_(ZONE_SPEED)!=null)speed.m_22120_(ZONE_SPEED);AttributeInstance a=p.m_21051_(Attributes.f_22281_);AttributeModifier old=a.m_22111_(ID);if(!held){if(old!=null)a.m_22120_(ID);return;}AttributeInstance clean=withoutWeapon(p);double fist=fistDamage(p,clean);Set<UUID> current=new HashSet<>();for(AttributeModifier m:p.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)){clean.m_22120_(m.m_22209_());clean.m_22118_(m);current.add(m.m_22209_());}PREVIOUS.put(p,Set.copyOf(current));
        // An ADDITION is scaled by (1 + sum of MULTIPLY_BASE) × product of (1 + MULTIPLY_TOTAL),
        // so the gap is divided by that factor. For example, a base of 7, a fist of 6 and one
        // MULTIPLY_TOTAL of 0.5 give a desired 9, a factor of 1.5 and add ≈ 1.333. The modifier is
        // left alone when it already matches within 1e-6, and none is added when add is not
        // positive.
        double base=clean.m_22135_(),desired=adjusted(base,fist)+(zone?1:0),mults=1;for(AttributeModifier m:clean.m_22104_(AttributeModifier.Operation.MULTIPLY_BASE))mults+=m.m_22218_();for(AttributeModifier m:clean.m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL))mults*=1+m.m_22218_();double add=mults>0?Math.max(0,(desired-base)/mults):0;if(old!=null&&Math.abs(old.m_22218_()-add)<1.0E-6)return;if(old!=null)a.m_22120_(ID);if(add>0)a.m_22118_(new AttributeModifier(ID,"Weapon Master",add,AttributeModifier.Operation.ADDITION));}
    /**
     * Runs at HIGHEST priority so attributes are refreshed before the attack's damage is read.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)public static void attack(AttackEntityEvent e){if(e.getEntity() instanceof ServerPlayer p){SuitAbilities.maintainAttributes(p);SkillEffects.maintain(p);}}
    /**
     * While In The Zone, each use tick of a bow, crossbow or trident removes one extra tick, so
     * draws take about half as long. The duration is never pushed below 1. ranged accepts arrows,
     * firework rockets and entity types in the ralriren:weapon_projectiles tag.
     */
    @SubscribeEvent public static void draw(LivingEntityUseItemEvent.Tick e){if(e.getEntity() instanceof Player p&&inZone(p)&&e.getDuration()>1&&(e.getItem().m_41720_() instanceof BowItem||e.getItem().m_41720_() instanceof CrossbowItem||e.getItem().m_41720_() instanceof TridentItem))e.setDuration(e.getDuration()-1);}    private static boolean ranged(Projectile p){return p instanceof AbstractArrow||p instanceof FireworkRocketEntity||p.m_6095_().m_204039_(PROJECTILES);}
    /**
     * Only freshly spawned server-side shots count, not ones loaded from disk. Arrows get their
     * byte-sized level raised to at least 6, and a higher existing value is kept. The fist damage
     * is recorded when the shot is fired, along with the owner's UUID.
     */
    @SubscribeEvent public static void fired(EntityJoinLevelEvent e){if(!e.getLevel().f_46443_&&!e.loadedFromDisk()&&e.getEntity() instanceof Projectile p&&ranged(p)&&p.m_19749_() instanceof ServerPlayer sp&&enabled(sp)){if(p instanceof AbstractArrow a)a.m_36767_((byte)Math.max(6,a.m_36796_()));CompoundTag d=p.getPersistentData();d.m_128347_("WeaponMasterFloor",fistDamage(sp));d.m_128362_("WeaponMasterOwner",sp.m_20148_());}}
    /**
     * Applies the stored floor only when the recorded UUID matches the projectile's current owner,
     * and only for a finite, non-negative floor. For example, with a floor of 6, a hit of 4
     * becomes 6 (7 In The Zone) and a hit of 9 becomes 11.
     */
    @SubscribeEvent(priority=EventPriority.HIGH)public static void rangedHit(LivingHurtEvent e){if(e.getAmount()<=0||!(e.getSource().m_7640_() instanceof Projectile p)||!ranged(p)||!(p.m_19749_() instanceof ServerPlayer sp)||!enabled(sp))return;CompoundTag d=p.getPersistentData();if(!d.m_128403_("WeaponMasterOwner")||!d.m_128342_("WeaponMasterOwner").equals(sp.m_20148_())) return;double floor=d.m_128459_("WeaponMasterFloor");if(Double.isFinite(floor)&&floor>=0)e.setAmount((float)(adjusted(e.getAmount(),floor)+(inZone(sp)?1:0)));}
}
