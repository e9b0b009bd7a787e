// Stand-in for Minecraft's StructurePieceSerializationContext: what saving or loading a piece may consult (nothing the stand-in pieces need).
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
