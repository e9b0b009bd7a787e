// Stand-in for Minecraft's StructureStart: a structure's pieces started from one chunk; valid when it has pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
   private final Structure structure;
   private final ChunkPos chunkPos;
   private final List<StructurePiece> pieces;

   public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
      this.structure = structure;
      this.chunkPos = chunkPos;
      this.pieces = List.copyOf(pieces);
   }

   public List<StructurePiece> getPieces() {
      return pieces;
   }

   public boolean m_73603_() {
      return !pieces.isEmpty();
   }

   public BoundingBox m_73601_() {
      // Recomputed on every call; Minecraft works the box out once and keeps it.
      if (pieces.isEmpty()) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
      BoundingBox box = pieces.get(0).m_73547_();
      for (StructurePiece piece : pieces) box = box.encapsulate(piece.m_73547_());
      return box;
   }
}
