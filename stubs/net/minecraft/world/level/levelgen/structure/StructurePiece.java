// Stand-in for Minecraft's StructurePiece: a part of a structure with its box, rebuilt from NBT, built into the world by postProcess.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
   protected BoundingBox f_73383_;

   protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
      this.f_73383_ = box;
   }

   public StructurePiece(StructurePieceType type, CompoundTag tag) {
      this(type, tag.m_128451_("GD"), box(tag.m_128469_("BB")));
   }

   // Minecraft keeps "BB" as an int array; the stand-in NBT has no int-array accessors, so the six bounds are named ints.
   private static BoundingBox box(CompoundTag bb) {
      return new BoundingBox(bb.m_128451_("MinX"), bb.m_128451_("MinY"), bb.m_128451_("MinZ"), bb.m_128451_("MaxX"), bb.m_128451_("MaxY"), bb.m_128451_("MaxZ"));
   }

   protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

   public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
         BoundingBox clip, ChunkPos chunk, BlockPos groundSample);

   public BoundingBox m_73547_() {
      return f_73383_;
   }
}
