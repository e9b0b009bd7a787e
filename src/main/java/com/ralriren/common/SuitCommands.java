/*
 * Registers the /spawnproof command tree when commands are registered. The suit, bond and
 * axe_upgrade branches are guarded by requires(s -> s.m_6761_(2)), while action and status have no
 * such guard. Each executor resolves the executing player and calls into Bonding, SuitActions,
 * CapeAxe or SuitModes. It returns 1 on success, or 0 when the called logic refuses.
 */
package com.ralriren.common;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralriren.RalriRen;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Operator and player commands for the Hellspawn Bond. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitCommands {
    private SuitCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // bond progress takes 0 to 1799 seconds and multiplies by 20 to get ticks, so 90 becomes
        // 1800 incubation ticks. ready and reset pass fixed phase and progress constants instead.
        event.getDispatcher().register(Commands.m_82127_("spawnproof")
                .then(Commands.m_82127_("suit").requires(s -> s.m_6761_(2)).executes(SuitCommands::giveBond))
                .then(Commands.m_82127_("bond").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("begin").executes(c -> Bonding.begin(c.getSource().m_81375_()) ? 1 : 0))
                        .then(Commands.m_82127_("ready").executes(c -> debug(c, Bonding.READY, Bonding.TOTAL_TICKS)))
                        .then(Commands.m_82127_("reset").executes(c -> debug(c, Bonding.NONE, 0)))
                        .then(Commands.m_82127_("progress").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 1799))
                                .executes(c -> debug(c, Bonding.INCUBATING, IntegerArgumentType.getInteger(c, "seconds") * 20)))))
                .then(Commands.m_82127_("action")
                        .then(Commands.m_82127_("punch").executes(c -> perform(c, SuitActions.Action.PUNCH)))
                        .then(Commands.m_82127_("chain").executes(c -> perform(c, SuitActions.Action.CHAIN)))
                        .then(Commands.m_82127_("cloak").executes(c -> perform(c, SuitActions.Action.CLOAK))))
                .then(Commands.m_82127_("axe_upgrade").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("tier", IntegerArgumentType.integer(0, 1)).executes(c -> {
                            CapeAxe.upgrade(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "tier"));
                            c.getSource().m_288197_(() -> Component.m_237113_("Cloak Axe evolution updated. 0: original, 1: Hellforged."), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("status").executes(SuitCommands::status)));
    }

    private static int giveBond(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // m_81375_ can throw CommandSyntaxException, which is why each executor declares it.
        ServerPlayer player = c.getSource().m_81375_();
        ItemStack bond = new ItemStack(RalriRen.HELLSPAWN_SUIT.get());
        // Whatever remains in the stack after the inventory insert is passed to m_36176_, so a
        // full inventory still yields the item.
        player.m_150109_().m_36054_(bond);
        if (!bond.m_41619_()) player.m_36176_(bond, false);
        c.getSource().m_288197_(() -> Component.m_237113_("Dormant Hellspawn Bond granted. Use it to begin incubation."), false);
        return 1;
    }

    /**
     * Shared by ready, reset and progress; the feedback message is the same whatever phase was
     * set.
     */
    private static int debug(CommandContext<CommandSourceStack> c, int phase, int progress) throws CommandSyntaxException {
        Bonding.debugSet(c.getSource().m_81375_(), phase, progress);
        c.getSource().m_288197_(() -> Component.m_237113_("Operator test override applied. /spawnproof status shows bond progress."), false);
        return 1;
    }

    private static int perform(CommandContext<CommandSourceStack> c, SuitActions.Action action)
            throws CommandSyntaxException {
        // A refusal from SuitActions.request sends the error text and returns 0, marking the
        // command as failed.
        if (!SuitActions.request(c.getSource().m_81375_(), action)) {
            c.getSource().m_81352_(Component.m_237113_("The suit must be bonded and fully formed, with no action recovering."));
            return 0;
        }
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        // The five strings are indexed by phase and must stay in step with the Bonding phase
        // constants.
        String[] states = {"unbonded", "incubating", "ready \u2014 press your Summon Suit key (default G)",
                "forming", "permanently bonded"};
        int phase = Bonding.phase(player);
        // Phase is clamped to [NONE, ACTIVE] before indexing. Incubation and Flesh ticks use
        // integer division by 20, so 450 Flesh shows as 22, while the switch cooldown divides as a
        // float, so 30 ticks shows as 1.5s. Mode values 0 to 2 map to Default, Cloak and Chains.
        c.getSource().m_288197_(() -> Component.m_237113_("Bond: " + states[Math.max(Bonding.NONE, Math.min(Bonding.ACTIVE, phase))]
                + " | Incubation remaining: " + Bonding.remaining(player) / 20 + "s"
                + " | Flesh reduction used: " + Bonding.data(player).m_128451_("Flesh") / 20 + "/900s"
                + " | Mode: " + new String[]{"Default", "Cloak", "Chains"}[SuitModes.current(player)]
                + " | Switch cooldown: " + SuitModes.cooldown(player) / 20.0F + "s"
                + " | Necroplasm: " + SuitModes.necroplasm(player) + "/" + SuitModes.maximum(player)), false);
        return 1;
    }
}
