/*
 * Carries destroyed blocks from the server to the clients tracking an effect entity. Server code
 * fills a Batch with block state ids and positions. flush snapshots them, with the owner's entity
 * id, into one payload and sends it to each tracking player that can receive this type. The client
 * maps each id back to a block state.
 */
package com.ixvotec;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server → tracking clients: the blocks an effect entity destroyed, as block
 * state ids and positions.
 */
public record DebrisPayload(int entityId, List<Piece> pieces) implements CustomPacketPayload {

    public static final Type<DebrisPayload> TYPE =
            new Type<>(IxvoTec.id("debris"));

    /**
     * state is the numeric block state id from Block.getId; x, y and z are world block
     * coordinates.
     */
    public record Piece(int state, int x, int y, int z) {
        static final StreamCodec<RegistryFriendlyByteBuf, Piece> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Piece::state,
                ByteBufCodecs.VAR_INT, Piece::x,
                ByteBufCodecs.VAR_INT, Piece::y,
                ByteBufCodecs.VAR_INT, Piece::z,
                Piece::new);

        public BlockState blockState() {
            return Block.stateById(state);
        }
    }

    /**
     * The list codec accepts at most 256 pieces, the same cap Batch.add keeps, so one flush always
     * fits.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DebrisPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DebrisPayload::entityId,
            Piece.CODEC.apply(ByteBufCodecs.list(256)), DebrisPayload::pieces,
            DebrisPayload::new);

    @Override
    public Type<DebrisPayload> type() {
        return TYPE;
    }

    /** Collects broken blocks (at most 256 per flush) and sends them to players tracking the owner. */
    public static final class Batch {
        private final List<Piece> pieces = new ArrayList<>();

        public void add(BlockState state, int x, int y, int z) {
            // Pieces past the 256th are dropped until the next flush empties the list.
            if (pieces.size() < 256) {
                pieces.add(new Piece(Block.getId(state), x, y, z));
            }
        }

        public void flush(Entity owner) {
            if (pieces.isEmpty()) {
                return;
            }
            // Copies before clearing, so the sent payload keeps its pieces after the batch is
            // reused.
            DebrisPayload payload = new DebrisPayload(owner.getId(), List.copyOf(pieces));
            pieces.clear();
            for (ServerPlayer player : PlayerLookup.tracking(owner)) {
                if (ServerPlayNetworking.canSend(player, TYPE)) {
                    ServerPlayNetworking.send(player, payload);
                }
            }
        }
    }
}
