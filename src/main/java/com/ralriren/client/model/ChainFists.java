/*
 * Precomputes, per hand, forty link meshes and their centres: three rings around the forearm and
 * one across the knuckles. It then grows them in order while Street Fight is active, or shrinks
 * them while its retract cooldown runs. Links appear one after another, and absorption scales the
 * whole effect down.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.HellbreakerVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.Bonding;
import com.ralriren.common.StreetFight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/** Chain links wrapped around the empty fists during Street Fight. */
public final class ChainFists {
    /**
     * Forty links per hand: 30 in the forearm rings and 10 in the knuckle ring.
     */
    private static final int COUNT=40;
    /**
     * Indexed [hand][link]; hand 0 is the right arm, and the tables are filled in the static
     * block.
     */
    private static final SuitMesh[][] LINKS=new SuitMesh[2][COUNT];
    private static final float[][][] CENTERS=new float[2][COUNT][3];
    static {
        for(int h=0;h<2;h++)for(int i=0;i<COUNT;i++){
            // Three rings of ten around the forearm, then one ring across the knuckles.
            float angle,s=h==0?-1:1,x,y,z,tx,ty,tz; if(i<30){angle=(i%10)*6.2831855f/10;
            // The rings stand at heights 2.80, 4.15 and 5.50, with a .10 wobble so the links do
            // not line up flat.
            x=s+Mth.m_14089_(angle)*2.16f;y=2.80f+(i/10)*1.35f+.10f*Mth.m_14031_(angle);z=Mth.m_14031_(angle)*2.12f;
            tx=-Mth.m_14031_(angle);ty=.06f;tz=Mth.m_14089_(angle);}
            else{angle=(i-30)*6.2831855f/10;x=s+Mth.m_14089_(angle)*2.12f;y=5.30f+Mth.m_14031_(angle)*1.04f;z=-.80f;tx=-Mth.m_14031_(angle)*2.12f;ty=Mth.m_14089_(angle)*1.04f;tz=0;}
            CENTERS[h][i]=new float[]{x,y,z};
            // Alternate links get a quarter turn so neighbours interlock, and every third link is
            // darker.
            SuitMesh.Builder b=new SuitMesh.Builder();b.link(0,0,0,tx,ty,tz,(i&1)==0?0:1.5707964f,.31f,.56f,.11f,i%3==0?0x6C7979:0xBAC2B3);
            LINKS[h][i]=b.build();}
    }
    private ChainFists(){}
    public static void render(PoseStack p,MultiBufferSource buffers,AbstractClientPlayer player,
        SpawnSuitModel m,int light,HumanoidArm only){
        // Drawn only while bonding is active and the main-hand check passes.
        if(!Bonding.active(player)||!player.m_21205_().m_41619_())return;
        float partial=Minecraft.m_91087_().m_91296_();
        // Emerging takes 18 ticks from Street Fight's start. Afterwards the retract cooldown, over
        // 12 ticks, sets how much of the chain remains.
        float emerge=StreetFight.active(player)
            ?Mth.m_14036_((ArsenalVisuals.age(player,"StreetAge",partial)+1)/18f,0,1)
            :Mth.m_14036_(ClientCombatState.cooldown(player,"StreetRetract",partial)/12f,0,1);
        emerge*=1-HellbreakerVisuals.absorbed(player,partial); if(emerge<=0)return;
        VertexConsumer out=buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        for(int h=0;h<2;h++){
            HumanoidArm arm=h==0?HumanoidArm.RIGHT:HumanoidArm.LEFT; if(only!=null&&arm!=only)continue;
            p.m_85836_();(h==0?m.f_102811_:m.f_102812_).m_104299_(p);(h==0?m.rightForearm:m.leftForearm).m_104299_(p);
            // Each link grows over 3 units of emerge×42, one after another. At emerge .5, link 20
            // has input 1/3 and link 21 has 0, so the loop stops there; later links have even
            // smaller inputs.
            for(int i=0;i<COUNT;i++){float grow=ClientCombatState.ease((emerge*(COUNT+2)-i)/3f); if(grow<=0)break;
                float[] c=CENTERS[h][i];p.m_85836_();p.m_252880_(c[0]/16,c[1]/16,c[2]/16);p.m_85841_(grow,grow,grow);
                LINKS[h][i].render(p,out,light,OverlayTexture.f_118083_,1,1,1,1);p.m_85849_();}
            p.m_85849_();}
    }
}
