// Stand-in for Forge's ForgeMod: Forge's own attributes (swim speed), registered when the host constructs it with the mods.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
   private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ResourceKey.<Attribute>m_135788_(new ResourceLocation("attribute")), "forge");
   public static final RegistryObject<Attribute> SWIM_SPEED = ATTRIBUTES.register("swim_speed", () -> new Attribute("forge.swimSpeed", 1.0D) {});

   public ForgeMod() {
      ATTRIBUTES.register(FMLJavaModLoadingContext.get().getModEventBus());
   }
}
