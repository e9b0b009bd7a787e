// Stand-in for Minecraft's Registries: the registry keys the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Only eight registry keys are defined in this stub, while the game's Registries holds many more,
 * so any other key is missing here.
 */
public class Registries {
   public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
   public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = key("entity_type");
   public static final ResourceKey<Registry<StructureType<?>>> f_256938_ = key("worldgen/structure_type");
   public static final ResourceKey<Registry<StructurePieceType>> f_256786_ = key("worldgen/structure_piece");
   public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");
   public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");
   public static final ResourceKey<Registry<DamageType>> f_268580_ = key("damage_type");
   public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");

   private static <T> ResourceKey<Registry<T>> key(String name) {
      return ResourceKey.m_135788_(new ResourceLocation(name));
   }
}
