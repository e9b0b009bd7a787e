// Stand-in for Minecraft's EntityDataSerializers: the serializers of the value types the mod synchs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Six empty markers; Minecraft's serializers also write and read values on network buffers.
 */
public class EntityDataSerializers {
   public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
   public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
   public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>() { };
   public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() { };
   public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() { };
   public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() { };
}
