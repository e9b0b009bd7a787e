// Stand-in for Forge's IGlobalLootModifier: edits a rolled loot list; its codec decodes it from the data JSON.
package net.minecraftforge.common.loot;

import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
   // The stand-in has no loot condition types to decode, so only an empty condition list is accepted.
   Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
      if (!json.isJsonArray() || !json.getAsJsonArray().isEmpty()) throw new JsonParseException("Unsupported loot conditions: " + json);
      return new LootItemCondition[0];
   };

   ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

   Codec<? extends IGlobalLootModifier> codec();
}
