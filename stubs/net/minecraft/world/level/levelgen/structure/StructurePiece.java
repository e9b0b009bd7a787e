// Stand-in for Minecraft's StructurePiece: a part of a structure with its box and depth, saved to and rebuilt from NBT, built into the world by postProcess.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
   private final StructurePieceType type;
   protected int f_73384_;
   protected BoundingBox f_73383_;

   protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
      this.type = type;
      this.f_73384_ = genDepth;
      this.f_73383_ = box;
   }

   public StructurePiece(StructurePieceType type, CompoundTag tag) {
      this(type, tag.m_128451_("GD"), box(tag.m_128469_("BB")));
   }

   // Minecraft keeps "BB" as an int array; the stand-in NBT has no int-array accessors, so the six bounds are named ints.
   private static BoundingBox box(CompoundTag bb) {
      return new BoundingBox(bb.m_128451_("MinX"), bb.m_128451_("MinY"), bb.m_128451_("MinZ"), bb.m_128451_("MaxX"), bb.m_128451_("MaxY"), bb.m_128451_("MaxZ"));
   }

   public final CompoundTag m_192644_(StructurePieceSerializationContext context) {
      CompoundTag tag = new CompoundTag();
      tag.m_128359_("id", Registry.byKey(Registries.f_256786_, null).m_7981_(type).toString());
      CompoundTag bb = new CompoundTag();
      bb.m_128405_("MinX", f_73383_.m_162395_());
      bb.m_128405_("MinY", f_73383_.m_162396_());
      bb.m_128405_("MinZ", f_73383_.m_162398_());
      bb.m_128405_("MaxX", f_73383_.m_162399_());
      bb.m_128405_("MaxY", f_73383_.m_162400_());
      bb.m_128405_("MaxZ", f_73383_.m_162401_());
      tag.m_128365_("BB", bb);
      tag.m_128405_("GD", f_73384_);
      m_183620_(context, tag);
      return tag;
   }

   protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

   public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
         BoundingBox clip, ChunkPos chunk, BlockPos groundSample);

   public BoundingBox m_73547_() {
      return f_73383_;
   }
}
