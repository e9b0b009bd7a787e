// Stand-in for Forge's IClientItemExtensions: client hooks of an item, taken once from Item.initializeClient; here its custom item renderer (none by default).
package net.minecraftforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
   IClientItemExtensions DEFAULT = new IClientItemExtensions() { };
   Map<Item, IClientItemExtensions> OF_ITEM = new HashMap<>();

   static IClientItemExtensions of(ItemStack stack) {
      return OF_ITEM.computeIfAbsent(stack.m_41720_(), item -> {
         IClientItemExtensions[] out = {DEFAULT};
         item.initializeClient(e -> out[0] = e);
         return out[0];
      });
   }

   default BlockEntityWithoutLevelRenderer getCustomRenderer() {
      return null;
   }
}
