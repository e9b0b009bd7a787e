/*
 * Turns a dying wolf, cat or horse into one soul item that holds a filtered copy of its saved
 * data, and later spawns a new animal from such an item lying near a player. capture keeps only
 * allow-listed keys and attribute bases, and valid re-checks each stored key, tag type and range,
 * so edited stacks are vetted too. prepare runs every check and the spot search without spawning
 * anything; canRevive and revive both use it. revive claims the item entity's UUID in the static
 * RESTORING set for the length of the spawn, and shutdown empties that set.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class AnimalSouls {
    /**
     * Name of the compound under the stack's tag that holds Version, Species, SoulId and Data.
     */
    public static final String KEY = "AnimalSoul";
    /**
     * valid rejects any payload whose Version differs, so a bump makes older souls unusable.
     */
    public static final int VERSION = 1;
    /**
     * Compared squared against the distance from eye to soul centre, so 12 allows up to 144.
     */
    public static final int RANGE = 12;
    /**
     * Persistent-data flag that limits each animal to one soul drop.
     */
    private static final String DROPPED = "ralriren:AnimalSoulDropped";
    // Souls whose revival is in progress, so the same item cannot be revived twice at once.
    private static final Set<UUID> RESTORING = new HashSet<>();
    /**
     * Attributes is listed so field accepts the key, but capture copies it separately through the
     * ATTRIBUTES filter.
     */
    private static final Set<String> COMMON = Set.of("CustomName", "CustomNameVisible", "Owner", "Age", "ForcedAge", "Attributes");
    private static final Set<String> ATTRIBUTES = Set.of("minecraft:generic.max_health", "minecraft:generic.movement_speed", "minecraft:generic.attack_damage", "minecraft:horse.jump_strength");
    /**
     * Horizontal offsets from the item, tried in order: the item's own spot, then the four sides
     * 1.5 blocks away, then the diagonals; the first spot that passes wins.
     */
    private static final double[][] OFFSETS = {{ 0, 0 }, { 1.5, 0 }, { -1.5, 0 }, { 0, 1.5 }, { 0, -1.5 }, { 1.5, 1.5 }, { -1.5, 1.5 }, { 1.5, -1.5 }, { -1.5, -1.5 }};

    private AnimalSouls() { }

    public static boolean supported(LivingEntity entity) {
        // Accepts only the three types that species maps "minecraft:wolf", "minecraft:cat" and
        // "minecraft:horse" to, so capture never writes a Species that species cannot read back.
        return entity.m_6095_() == EntityType.f_20499_ || entity.m_6095_() == EntityType.f_20553_ || entity.m_6095_() == EntityType.f_20457_;
    }

    private static boolean field(EntityType<?> type, String key) {
        // One allow-list drives both capture's filter and valid's rejection: wolf and cat get
        // Sitting and CollarColor, only cat gets lowercase variant, only horse gets Variant, Tame,
        // Temper and Bred. A key added here needs its own checks in valid.
        return COMMON.contains(key)
                || ((type == EntityType.f_20499_ || type == EntityType.f_20553_) && Set.of("Sitting", "CollarColor").contains(key))
                || type == EntityType.f_20553_ && key.equals("variant")
                || (type == EntityType.f_20457_ && Set.of("Variant", "Tame", "Temper", "Bred").contains(key));
    }

    public static ItemStack capture(LivingEntity animal) {
        if (animal.m_9236_().f_46443_ || !supported(animal)) return ItemStack.f_41583_;
        CompoundTag raw = animal.m_20240_(new CompoundTag());
        CompoundTag data = new CompoundTag();
        for (String key : raw.m_128431_()) if (field(animal.m_6095_(), key) && !key.equals("Attributes")) data.m_128365_(key, raw.m_128423_(key).m_6426_());
        ListTag attrs = new ListTag();
        // Only Name and Base of allowed attributes survive; every other field of an entry is
        // dropped.
        for (Tag entry : raw.m_128437_("Attributes", 10)) {
            CompoundTag source = (CompoundTag) entry;
            String name = source.m_128461_("Name");
            if (ATTRIBUTES.contains(name)) {
                CompoundTag attr = new CompoundTag();
                attr.m_128359_("Name", name);
                attr.m_128347_("Base", source.m_128459_("Base"));
                attrs.add(attr);
            }
        }
        // The key is left out when no attribute matched, so capture never writes an empty list.
        if (!attrs.isEmpty()) data.m_128365_("Attributes", attrs);
        CompoundTag payload = new CompoundTag();
        payload.m_128405_("Version", VERSION);
        payload.m_128359_("Species", BuiltInRegistries.f_256780_.m_7981_(animal.m_6095_()).toString());
        // Random per capture; RESTORING keys on the item entity's UUID instead, not on this value.
        payload.m_128362_("SoulId", UUID.randomUUID());
        payload.m_128365_("Data", data);
        ItemStack stack = new ItemStack(RalriRen.ANIMAL_SOUL.get());
        stack.m_41784_().m_128365_(KEY, payload);
        // The stack goes through valid before it is returned, so an animal whose values fall
        // outside valid's ranges, such as a max health above 128, yields no soul.
        return valid(stack) ? stack : ItemStack.f_41583_;
    }

    public static EntityType<? extends Animal> species(ItemStack stack) {
        // Gives null for a different item, a missing tag or a KEY entry that is not a compound
        // (type 10); unknown Species strings also give null.
        if (stack.m_41619_() || !stack.m_150930_(RalriRen.ANIMAL_SOUL.get()) || !stack.m_41782_() || !stack.m_41783_().m_128425_(KEY, 10)) return null;
        return switch (stack.m_41783_().m_128469_(KEY).m_128461_("Species")) {
            case "minecraft:wolf" -> EntityType.f_20499_;
            case "minecraft:cat" -> EntityType.f_20553_;
            case "minecraft:horse" -> EntityType.f_20457_;
            default -> null;
        };
    }

    private static boolean number(CompoundTag tag, String key, int low, int high) {
        // A missing key passes. A present one must be numeric (type 99), finite, whole and within
        // low..high inclusive: Age 12.5 fails because it is not equal to 12, and Temper 101 fails
        // the range 0..100.
        return !tag.m_128441_(key) || (tag.m_128425_(key, 99) && Double.isFinite(tag.m_128459_(key)) && tag.m_128459_(key) == tag.m_128451_(key) && tag.m_128451_(key) >= low && tag.m_128451_(key) <= high);
    }

    public static boolean valid(ItemStack stack) {
        EntityType<? extends Animal> type = species(stack);
        // A count of exactly one keeps one item to one animal.
        if (type == null || stack.m_41613_() != 1) return false;
        CompoundTag soul = stack.m_41783_().m_128469_(KEY);
        if (!soul.m_128425_("Version", 3) || soul.m_128451_("Version") != VERSION || !soul.m_128403_("SoulId") || !soul.m_128425_("Data", 10)) return false;
        // Any top-level key beyond these four rejects the stack.
        if (!Set.of("Version", "Species", "SoulId", "Data").containsAll(soul.m_128431_())) return false;
        CompoundTag data = soul.m_128469_("Data");
        // A key that belongs to another species, such as Tame in a cat soul, fails here.
        for (String key : data.m_128431_()) if (!field(type, key)) return false;
        if (data.m_128441_("Owner") && !data.m_128403_("Owner")) return false;
        if (!number(data, "Age", -24000, 6000) || !number(data, "ForcedAge", 0, 24000) || !number(data, "Temper", 0, 100) || !number(data, "CollarColor", 0, 15)) return false;
        // These must be byte tags (type 1) holding 0 or 1.
        for (String key : new String[]{"Sitting", "Tame", "Bred", "CustomNameVisible"}) if (data.m_128441_(key) && (!data.m_128425_(key, 1) || data.m_128445_(key) < 0 || data.m_128445_(key) > 1)) return false;
        if (data.m_128441_("CustomName")) {
            // Must be a string of at most 2048 characters that Component.Serializer accepts; a
            // parser exception counts as invalid.
            if (!data.m_128425_("CustomName", 8) || data.m_128461_("CustomName").length() > 2048) return false;
            try { if (Component.Serializer.m_130701_(data.m_128461_("CustomName")) == null) return false; }
            catch (RuntimeException badName) { return false; }
        }
        if (data.m_128441_("variant")) {
            ResourceLocation key = ResourceLocation.m_135820_(data.m_128461_("variant"));
            // The text must parse and name an entry in registry f_256754_.
            if (!data.m_128425_("variant", 8) || key == null || !BuiltInRegistries.f_256754_.m_7804_(key)) return false;
        }
        if (data.m_128441_("Variant")) {
            if (!data.m_128425_("Variant", 3)) return false;
            // Horse variant: low byte is the coat colour, the next bits the markings.
            int variant = data.m_128451_("Variant");
            // Example: 0x0203 gives low byte 3, at most 6, and 515 >> 8 = 2, within 0..4, so it
            // passes; 7 or 0x0500 fails.
            if ((variant & 0xff) > 6 || (variant >> 8) < 0 || (variant >> 8) > 4) return false;
        }
        if (data.m_128441_("Attributes")) {
            // Must be a list of compounds (or empty) with at most four entries, one per ATTRIBUTES
            // name, since repeats are rejected below.
            if (!(data.m_128423_("Attributes") instanceof ListTag list) || (!list.isEmpty() && list.m_7264_() != 10) || list.size() > 4) return false;
            Set<String> names = new HashSet<>();
            for (Tag entry : data.m_128437_("Attributes", 10)) {
                CompoundTag attr = (CompoundTag) entry;
                String name = attr.m_128461_("Name");
                double value = attr.m_128459_("Base");
                if (!attr.m_128425_("Name", 8) || !attr.m_128425_("Base", 99) || !ATTRIBUTES.contains(name) || !names.add(name) || !Set.of("Name", "Base").containsAll(attr.m_128431_()) || !Double.isFinite(value)) return false;
                // Caps by name suffix: 128 for max_health, 32 for attack_damage, 2 for
                // jump_strength, otherwise 1.0 (movement_speed). A speed of 0.3 passes, 1.2 or 0
                // fails.
                double max = name.endsWith("max_health") ? 128.0 : name.endsWith("attack_damage") ? 32.0 : name.endsWith("jump_strength") ? 2.0 : 1.0;
                if (value <= 0 || value > max) return false;
            }
        }
        return true;
    }

    public static Component name(ItemStack stack) {
        EntityType<? extends Animal> type = species(stack);
        // Uses species, not valid, so a stack whose other data fails valid still shows the named
        // form.
        return type == null ? Component.m_237115_("item.ralriren.animal_soul") : Component.m_237110_("item.ralriren.animal_soul.named", type.m_20676_());
    }

    private static boolean loaded(ServerLevel level, AABB box) {
        // Floors the box edges and shifts by 4 to get chunk coordinates; x from -3.2 to 20.5
        // floors to -4 and 20, giving chunks -1 through 1, each of which must pass m_7232_.
        for (int x = Mth.m_14107_(box.f_82288_) >> 4; x <= Mth.m_14107_(box.f_82291_) >> 4; x++) for (int z = Mth.m_14107_(box.f_82290_) >> 4; z <= Mth.m_14107_(box.f_82293_) >> 4; z++) if (!level.m_7232_(x, z)) return false;
        return true;
    }

    private static Animal prepare(ServerPlayer player, ItemEntity soul) {
        // Rejects a soul already claimed by revive, and one farther than RANGE from the eye, by
        // squared distance to its box centre.
        if (!player.m_6084_() || player.m_213877_() || player.m_5833_() || soul == null || soul.m_213877_() || !soul.m_6084_() || soul.m_9236_() != player.m_9236_() || !soul.m_20096_() || !valid(soul.m_32055_()) || RESTORING.contains(soul.m_20148_()) || player.m_146892_().m_82557_(soul.m_20191_().m_82399_()) > RANGE * RANGE) return null;
        ServerLevel level = player.m_284548_();
        Vec3 item = soul.m_20182_(), eye = player.m_146892_();
        // Chunks along the sight line must be loaded, and a ray from eye to soul centre against
        // block colliders, ignoring fluids, must reach it unblocked.
        if (!loaded(level, new AABB(eye, item).m_82400_(0.2)) || level.m_45547_(new ClipContext(eye, soul.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() != HitResult.Type.MISS) return null;
        Animal animal = species(soul.m_32055_()).m_20615_(level);
        if (animal == null) return null;
        // Malformed stored data that throws while loading ends the attempt with null instead of a
        // half-loaded animal.
        try { animal.m_20258_(soul.m_32055_().m_41783_().m_128469_(KEY).m_128469_("Data").m_6426_()); }
        catch (RuntimeException badData) { return null; }
        // The new entity gets a fresh random UUID rather than anything from the stored data.
        animal.m_20084_(UUID.randomUUID());
        animal.m_6210_();
        animal.m_21153_(animal.m_21233_());
        animal.m_20256_(Vec3.f_82478_);
        animal.m_20242_(false);
        animal.m_21557_(false);
        animal.m_20095_();
        animal.f_19789_ = 0;
        animal.m_21530_();
        for (double[] offset : OFFSETS) {
            Vec3 at = item.m_82520_(offset[0], 0, offset[1]);
            animal.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0);
            AABB box = animal.m_20191_();
            // The spot must be free, dry, reachable and have solid ground just below it.
            if (box.f_82289_ < level.m_141937_() || box.f_82292_ > level.m_151558_() || !level.m_6857_().m_61935_(box) || !level.m_7966_(player, animal.m_20183_()) || !loaded(level, box) || !level.m_45756_(animal, box) || level.m_46855_(box) || !level.m_186434_(animal, box.m_82386_(0, -0.12, 0)).iterator().hasNext()) continue;
            boolean fire = false;
            // The upper corner is pulled in by 1E-4 so a box ending exactly at y 65.0 scans up to
            // block 64 only; any block tagged f_13076_ inside rejects the spot.
            for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_ - 1E-4, box.f_82292_ - 1E-4, box.f_82293_ - 1E-4))) if (level.m_8055_(pos).m_204336_(BlockTags.f_13076_)) { fire = true; break; }
            // The spot must also be clear of any other living entity that passes m_6084_ and fails
            // m_5833_; the candidate itself is excluded.
            if (!fire && level.m_6443_(LivingEntity.class, box, e -> e != animal && e.m_6084_() && !e.m_5833_()).isEmpty()) return animal;
        }
        return null;
    }

    public static boolean canRevive(ServerPlayer player, ItemEntity soul) {
        // Performs the full check and spot search, then drops the animal: nothing is spawned and
        // RESTORING is untouched. revive repeats the work, so the answer can change in between.
        return prepare(player, soul) != null;
    }

    public static Animal revive(ServerPlayer player, ItemEntity soul) {
        Animal animal = prepare(player, soul);
        // add returns false when the UUID is already claimed, so a nested revive of the same item
        // gets null.
        if (animal == null || !RESTORING.add(soul.m_20148_())) return null;
        try {
            // If the level refuses the entity, the item is left intact.
            if (!player.m_284548_().m_7967_(animal)) return null;
            soul.m_32055_().m_41774_(1);
            soul.m_146870_();
            return animal;
        } finally { RESTORING.remove(soul.m_20148_()); }
    }

    public static boolean add(LivingDropsEvent event) {
        LivingEntity animal = event.getEntity();
        // Skips canceled events, the level flag f_46443_, unsupported species, game rule f_46135_
        // being off, and animals already marked as dropped.
        if (event.isCanceled() || animal.m_9236_().f_46443_ || !supported(animal) || !animal.m_9236_().m_46469_().m_46207_(GameRules.f_46135_) || animal.getPersistentData().m_128471_(DROPPED)) return false;
        ItemStack stack = capture(animal);
        if (stack.m_41619_()) return false;
        // The flag is set only after capture succeeds, so a failed capture leaves a later event
        // free to try again.
        animal.getPersistentData().m_128379_(DROPPED, true);
        event.getDrops().add(new ItemEntity(animal.m_9236_(), animal.m_20185_(), animal.m_20186_() + 0.2, animal.m_20189_(), stack));
        return true;
    }

    /**
     * Lowest priority with receiveCanceled lets this run after other handlers, but add still
     * declines any event that is canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void drops(LivingDropsEvent event) {
        add(event);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // The static set outlives a single server in the same process, so pending claims are
        // dropped when it stops.
        RESTORING.clear();
    }
}
