// Stand-in for Brigadier's CommandDispatcher: registered command trees, run by walking space-separated words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
   private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

   public void register(LiteralArgumentBuilder<S> command) {
      // Replaces any root with the same literal; real Brigadier merges the new tree into the
      // existing node instead.
      roots.removeIf(r -> r.getLiteral().equals(command.getLiteral()));
      roots.add(command);
   }

   public int execute(String input, S source) throws CommandSyntaxException {
      List<ArgumentBuilder<S, ?>> children = new ArrayList<>(roots);
      Map<String, Object> arguments = new HashMap<>();
      ArgumentBuilder<S, ?> node = null;
      // Splits on single spaces keeping empty words, so a doubled or trailing space yields an
      // empty word; Brigadier reads with a StringReader instead.
      for (String word : input.split(" ", -1)) {
         ArgumentBuilder<S, ?> next = null;
         CommandSyntaxException failure = null;
         for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
               next = child;
               break;
            }
         }
         for (int i = 0; next == null && i < children.size(); i++) {
            ArgumentBuilder<S, ?> child = children.get(i);
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
               try {
                  arguments.put(argument.getName(), argument.getType().parse(word));
                  next = child;
               } catch (CommandSyntaxException e) {
                  failure = e;
               }
            }
         }
         if (next == null) {
            if (failure != null) throw failure;
            throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command");
         }
         node = next;
         children = node.getArguments();
      }
      if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
      return node.getCommand().run(new CommandContext<>(source, arguments));
   }
}
