/*
 * A chest entity that tracks guard encounters for chests whose loot table KatanaPieceLoot accepts.
 * Once generated, the server tick rolls a guard chance a single time, and a pending guard is
 * retried until a spawn succeeds or 300 attempts are used. The first open by a nearby
 * non-spectator player also rolls an ambush. All flags and the attempt count are saved, but the
 * tick countdown between attempts is not.
 */
package com.ralriren.treasure;

import com.ralriren.boss.EncounterSpawns;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HellChestEntity extends ChestBlockEntity {
    private boolean generated;
    private boolean guardRolled;
    private boolean guardPending;
    private boolean opened;
    private int retries;
    private int retry;
    public HellChestEntity(BlockPos p,BlockState s){super(HellTreasure.CHEST_ENTITY.get(),p,s);} 
    @Override protected Component m_6820_(){return Component.m_237115_("container.ralriren.hell_chest");}
    /**
     * Only loot tables that KatanaPieceLoot accepts reset the encounter flags. Other tables leave
     * them unchanged.
     */
    @Override public void m_59626_(ResourceLocation t,long seed){super.m_59626_(t,seed);if(KatanaPieceLoot.chest(t)){generated=true;guardRolled=false;guardPending=false;opened=false;}m_6596_();}
    /**
     * Saved data counts as generated by its flag or by a still-present accepted loot table.
     * Setting retry to 0 makes a pending guard attempt on the first tick after load.
     */
    @Override public void m_142466_(CompoundTag t){super.m_142466_(t);generated=t.m_128471_("EncounterGenerated")||KatanaPieceLoot.chest(ResourceLocation.m_135820_(t.m_128461_("LootTable")));guardRolled=t.m_128471_("EncounterGuardRolled");guardPending=t.m_128471_("EncounterGuardPending");opened=t.m_128471_("EncounterOpened");retries=t.m_128451_("EncounterRetries");retry=0;}
    @Override protected void m_183515_(CompoundTag t){super.m_183515_(t);t.m_128379_("EncounterGenerated",generated);t.m_128379_("EncounterGuardRolled",guardRolled);t.m_128379_("EncounterGuardPending",guardPending);t.m_128379_("EncounterOpened",opened);t.m_128405_("EncounterRetries",retries);}
    public boolean generated(){return generated;}public boolean opened(){return opened;}
    /**
     * Rolls at most once per generated chest and stores the result whether it hits or not.
     */
    public void guardRoll(float v){if(!generated||guardRolled)return;guardRolled=true;guardPending=EncounterSpawns.chance(v,0.06666667F);m_6596_();}
    /**
     * retry is post-decremented, so after an attempt sets 20, ticks at 20 down to 1 are skipped
     * and the next attempt comes on the 21st tick. 300 attempts span about 6300 ticks. Only a
     * non-null spawn result clears the pending guard.
     */
    public void serverTick(){if(!(f_58857_ instanceof ServerLevel l)||!generated)return;if(!guardRolled)guardRoll(l.f_46441_.m_188501_());if(!guardPending||retries>=300)return;if(retry-- >0)return;retry=20;retries++;if(EncounterSpawns.spawn(l,f_58858_,null,false,false,false)!=null)guardPending=false;m_6596_();}
    @Override public void m_5856_(Player p){super.m_5856_(p);if(p instanceof ServerPlayer sp&&!sp.m_5833_())firstOpen(sp,sp.m_217043_().m_188501_());}
    /**
     * Refuses a player in another level or more than 8 blocks from the chest center, since 64 is
     * the squared distance. opened is set before the 10% roll, so a failed roll still uses up the
     * first open.
     */
    public boolean firstOpen(ServerPlayer p,float pick){if(!generated||opened||p.m_9236_()!=f_58857_||p.m_20275_(f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5)>64||!p.m_6084_()||p.m_5833_())return false;opened=true;m_6596_();if(!EncounterSpawns.chance(pick,0.1F))return false;return EncounterSpawns.spawn(p.m_284548_(),f_58858_,p,true,p.m_217043_().m_188499_(),false)!=null;} 
}
