/*
 * Checks the rules the effects rest on, calling Wreck and the debris classes directly rather than
 * through items. It covers whom Wreck.victims selects and when Wreck.mayBreakBlocks allows
 * breaking. It also covers how Wreck.push weighs knockback resistance, the 256-piece limit of
 * DebrisPayload batches and codec, and how ClientDebris trims and prunes pieces. spawn places each
 * entity on the z 10 row at y 64, at the x given.
 */
package com.ixvotec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.ixvotec.client.ClientDebris;
import com.ixvotec.entity.SingularityEntity;

import io.netty.buffer.Unpooled;
import net.fabricmc.loader.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the effects rest on: who is hit, who may break blocks, pushes and debris. */
class RulesTest {
    private final Launcher game = Launcher.boot();
    private final ServerLevel level = game.level();

    private <T extends Entity> T spawn(EntityType<T> type, double x) {
        T e = type.create(level, EntitySpawnReason.COMMAND);
        e.setPos(x, 64, 10);
        level.addFreshEntity(e);
        return e;
    }

    @Test
    void victimsLeaveOutSelfOwnerEffectsFallingBlocksItemsAndFlyingCreatives() {
        // self is the effect doing the search, owned by the player; a second, ownerless
        // singularity is added at (2, 51, 10).
        SingularityEntity self = new SingularityEntity(level, new Vec3(0, 64, 10), game.player, true);
        level.addFreshEntity(self);
        LivingEntity pig = spawn(EntityTypes.PIG, 1);
        Entity item = spawn(EntityTypes.ITEM, 2);
        Entity orb = spawn(EntityTypes.EXPERIENCE_ORB, -2);
        spawn(EntityTypes.FALLING_BLOCK, -1);
        level.addFreshEntity(new SingularityEntity(level, new Vec3(2, 51, 10), null, true));
        game.player.setPos(0, 64, 9);
        Vec3 c = new Vec3(0, 64, 10);

        // With the player as owner and false, only the pig is hit. Self, the owner, the other
        // effect, the falling block, the item and the orb are all left out.
        assertEquals(List.of(pig), Wreck.victims(level, self, c, 5, 5, game.player, false));
        // Passing true adds the item and the orb, listed in spawn order after the pig.
        assertEquals(List.of(pig, item, orb), Wreck.victims(level, self, c, 5, 5, game.player, true));
        // With no owner the player becomes a victim and comes first.
        assertEquals(List.of(game.player, pig), Wreck.victims(level, self, c, 5, 5, null, false));
        game.player.setCreative(true);
        game.player.getAbilities().flying = true;
        // A creative player who is flying is left out again.
        assertEquals(List.of(pig), Wreck.victims(level, self, c, 5, 5, null, false));
    }

    @Test
    void blocksBreakOnlyUnderTheRuleAndWithBuildPermission() {
        BlockPos at = new BlockPos(0, 63, 10);
        // A player may break blocks only while they may build. A null actor depends on
        // TNT_EXPLODES alone.
        assertTrue(Wreck.mayBreakBlocks(level, game.player, at));
        assertTrue(Wreck.mayBreakBlocks(level, null, at));
        game.player.getAbilities().mayBuild = false;
        assertFalse(Wreck.mayBreakBlocks(level, game.player, at));
        assertTrue(Wreck.mayBreakBlocks(level, null, at));
        game.server.getGameRules().set(GameRules.TNT_EXPLODES, false);
        assertFalse(Wreck.mayBreakBlocks(level, null, at));
    }

    @Test
    void pushesScaleWithKnockbackResistance() {
        LivingEntity pig = spawn(EntityTypes.PIG, 1);
        pig.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.6);
        // Resistance 0.6 keeps 40 percent of the upward push of 10, giving y motion 4.
        Wreck.push(pig, new Vec3(0, 10, 0));
        assertEquals(4, pig.getDeltaMovement().y, 1e-9);
        pig.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.5);
        // At resistance 1.5 the push adds nothing, so the motion from the first push is still 4.
        Wreck.push(pig, new Vec3(0, 10, 0));
        assertEquals(4, pig.getDeltaMovement().y, 1e-9);
    }

    @Test
    void aDebrisBatchSendsAtMost256PiecesThroughTheCodec() {
        LivingEntity owner = spawn(EntityTypes.PIG, 1);
        DebrisPayload.Batch batch = new DebrisPayload.Batch();
        // Of 300 dirt pieces, flush sends 256. After a tick the client holds exactly 256 under the
        // pig's id, with the dirt state kept.
        for (int i = 0; i < 300; i++) batch.add(Blocks.DIRT.defaultBlockState(), -i, 60, i);
        batch.flush(owner);
        game.tick(1);
        List<ClientDebris.Piece> got = ClientDebris.of(owner.getId());
        assertEquals(256, got.size());
        assertSame(Blocks.DIRT.defaultBlockState(), got.get(0).state);

        List<DebrisPayload.Piece> pieces = new ArrayList<>();
        for (int i = 0; i < 257; i++) pieces.add(new DebrisPayload.Piece(Block.getId(Blocks.STONE.defaultBlockState()), -i, -64, i));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // 256 pieces round-trip to an equal payload, while 257 make encode throw
        // IllegalArgumentException.
        DebrisPayload one = new DebrisPayload(7, pieces.subList(0, 256));
        DebrisPayload.CODEC.encode(buf, one);
        assertEquals(one, DebrisPayload.CODEC.decode(buf));
        assertThrows(IllegalArgumentException.class, () -> DebrisPayload.CODEC.encode(buf, new DebrisPayload(7, pieces)));
    }

    @Test
    void clientDebrisKeepsTheNewest320PerEffectAndRetainsLiveEffects() {
        List<DebrisPayload.Piece> pieces = new ArrayList<>();
        for (int i = 0; i < 200; i++) pieces.add(new DebrisPayload.Piece(Block.getId(Blocks.STONE.defaultBlockState()), i, 0, 0));
        // Effect 1 receives 400 pieces and keeps the newest 320. The oldest 80 are dropped, so the
        // first kept piece is x 80, read back as 80.5.
        ClientDebris.receive(new DebrisPayload(1, pieces));
        ClientDebris.receive(new DebrisPayload(1, pieces));
        ClientDebris.receive(new DebrisPayload(2, pieces));
        assertEquals(320, ClientDebris.of(1).size());
        assertEquals(80.5, ClientDebris.of(1).get(0).x, 1e-9);
        // retain drops every effect the predicate rejects, so effect 1 empties and effect 2 keeps
        // all 200.
        ClientDebris.retain(id -> id == 2);
        assertTrue(ClientDebris.of(1).isEmpty());
        assertEquals(200, ClientDebris.of(2).size());
    }
}
