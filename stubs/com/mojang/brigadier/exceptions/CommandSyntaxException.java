// Stand-in for Brigadier's CommandSyntaxException: a failed parse or a command's refusal, with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
   public CommandSyntaxException(String message) {
      super(message, null, false, false);
   }
}
