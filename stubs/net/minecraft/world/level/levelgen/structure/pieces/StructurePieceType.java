// Stand-in for Minecraft's StructurePieceType: a registered kind of piece, rebuilding a piece from its saved NBT.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
   StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);
}
