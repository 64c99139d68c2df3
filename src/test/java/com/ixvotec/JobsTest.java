/*
 * Drives each feature end to end through a booted game. JUnit builds a new instance per test
 * method, so each test gets its own Launcher.boot game and level. Tests set the held item and look
 * direction through use, fire it with game.use, and advance time with game.tick. They then check
 * blocks, entities, sounds, action-bar messages, client debris and what the client draws. A drop
 * in the stone count between CORNER_A and CORNER_B is what shows block damage. frame is public
 * static so RiftPortalsTest builds the same crying-obsidian frames.
 */
package com.ixvotec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.ixvotec.client.ClientDebris;
import com.ixvotec.client.ScreenFx;
import com.ixvotec.entity.AnnihilatorStrikeEntity;
import com.ixvotec.entity.NovaEntity;
import com.ixvotec.entity.SingularityEntity;
import com.ixvotec.entity.TornadoEntity;
import com.ixvotec.registry.ModBlocks;
import com.ixvotec.registry.ModEntities;
import com.ixvotec.registry.ModItems;
import com.ixvotec.block.RiftPortalBlock;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** One test per job, each run from the launcher's start as the player would play it. */
public class JobsTest {
    private final Launcher game = Launcher.boot();
    private final ServerLevel level = game.level();
    /**
     * The box that stone counts spans x -25..25, y 40..63, z 0..45. The aimed point (0.5, 64,
     * 20.5) used by the effect tests sits just above its top layer, so a crater there lowers the
     * count.
     */
    private static final BlockPos CORNER_A = new BlockPos(-25, 40, 0), CORNER_B = new BlockPos(25, 63, 45);

    /** A crying-obsidian frame in the X plane at z, its lower corner at x, y. */
    public static void frame(ServerLevel level, int x, int y, int z, int width, int height) {
        // Ring cells become crying obsidian and the inside is cleared to air, leaving a (width-2)
        // by (height-2) opening. For example, frame(level, -1, 64, 5, 4, 5) leaves x 0..1, y
        // 65..67 open: the six cells the rift key test counts.
        for (int a = 0; a < width; a++) {
            for (int h = 0; h < height; h++) {
                boolean rim = a == 0 || h == 0 || a == width - 1 || h == height - 1;
                // Flag 3 both updates neighbours and sends the change to clients.
                level.setBlock(new BlockPos(x + a, y + h, z), (rim ? Blocks.CRYING_OBSIDIAN : Blocks.AIR).defaultBlockState(), 3);
            }
        }
    }

    /**
     * Replaces the main-hand item with a new stack, turns the player to face look, then uses it.
     * Passing true for sneak takes the shift-use path that the dismiss tests rely on.
     */
    private InteractionResult use(Item item, Vec3 look, boolean sneak) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        game.player.lookAt(look);
        return game.use(sneak);
    }

    /**
     * Covers 600 by 600 blocks across the whole height from -64 to 320. get(0) on the result is
     * the one effect the calling test spawned; it throws when none was spawned.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return level.getEntitiesOfClass(type, new net.minecraft.world.phys.AABB(-300, -64, -300, 300, 320, 300), e -> true);
    }

    private int stone() {
        return level.count(Blocks.STONE, CORNER_A, CORNER_B);
    }

    /**
     * Renders one client frame at partial tick 1 and looks for the type's string form among the
     * drawn keys.
     */
    private void assertDrawn(net.minecraft.world.entity.EntityType<?> type) {
        assertTrue(game.client.render(1f).drawn().containsKey(type.toString()), "drawn " + type);
    }

    @Test
    void modStartRegistersBlockItemsEntitiesPayloadAndPoi() {
        // assertSame proves the registry entry is the ModBlocks constant itself, while items and
        // entity types are only checked to exist.
        assertSame(ModBlocks.RIFT_PORTAL, BuiltInRegistries.BLOCK.getValue(IxvoTec.id("rift_portal")));
        for (String item : List.of("annihilator", "nova_rod", "singularity_core", "storm_caller", "rift_key")) {
            assertNotNull(BuiltInRegistries.ITEM.getValue(IxvoTec.id(item)), item);
        }
        for (String type : List.of("annihilator_strike", "nova", "singularity", "tornado")) {
            assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(IxvoTec.id(type)), type);
        }
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(DebrisPayload.TYPE));
        assertTrue(BuiltInRegistries.POINT_OF_INTEREST_TYPE.containsKey(IxvoTec.id("rift_portal")));
        // The portal's default state must carry AXIS, or getValue on a lit portal would fail.
        assertTrue(ModBlocks.RIFT_PORTAL.defaultBlockState().getOptionalValue(RiftPortalBlock.AXIS).isPresent());
    }

    @Test
    void clientStartRegistersRenderersReceiverAndHud() {
        // Each of the four effect types needs a renderer provider. The debris payload also needs a
        // client receiver, and screen_fx must be the first HUD element registered.
        for (var type : List.of(ModEntities.ANNIHILATOR_STRIKE, ModEntities.NOVA, ModEntities.SINGULARITY, ModEntities.TORNADO)) {
            assertTrue(EntityRendererRegistry.PROVIDERS.containsKey(type));
        }
        assertTrue(ClientPlayNetworking.canReceive(DebrisPayload.TYPE));
        assertEquals(IxvoTec.id("screen_fx"), HudElementRegistry.IDS.get(0));
    }

    @Test
    void creativeTabListsTheModsItems() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(IxvoTec.id(IxvoTec.MOD_ID));
        assertEquals("Mass Destruction", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModItems.SINGULARITY_CORE));
        // The expected string fixes both contents and order: the five items in registration order
        // under the mass_destruction namespace, then crying obsidian.
        assertEquals("[mass_destruction:annihilator, mass_destruction:nova_rod, mass_destruction:singularity_core, "
                + "mass_destruction:storm_caller, mass_destruction:rift_key, minecraft:crying_obsidian]",
                tab.getDisplayItems().toString());
    }

    @Test
    void riftKeyLightsAFrameOrSaysThereIsNone() {
        // Aiming at bare ground with no frame fails, and the single action-bar line is the whole
        // message list.
        assertEquals(InteractionResult.FAIL, use(ModItems.RIFT_KEY, new Vec3(0.5, 63, 3.5), false));
        assertEquals(List.of("[action bar] No crying obsidian frame to open here"), game.player.messages);

        // Stands the player at z 2, facing (0.5, 65, 5.5), which is the bottom-left open cell of
        // the 4 by 5 frame.
        frame(level, -1, 64, 5, 4, 5);
        game.player.setPos(0.5, 64, 2);
        assertEquals(InteractionResult.SUCCESS, use(ModItems.RIFT_KEY, new Vec3(0.5, 65, 5.5), false));
        // All six cells of the 2 by 3 opening must be lit, and a frame lying in the X plane gives
        // AXIS X.
        assertEquals(6, level.count(ModBlocks.RIFT_PORTAL, new BlockPos(0, 65, 5), new BlockPos(1, 67, 5)));
        assertEquals(Direction.Axis.X, level.getBlockState(new BlockPos(0, 66, 5)).getValue(RiftPortalBlock.AXIS));
    }

    @Test
    void steppingIntoARiftPortalTravelsToTheRift() {
        frame(level, -1, 64, 5, 4, 5);
        game.player.setPos(0.5, 64, 2);
        use(ModItems.RIFT_KEY, new Vec3(0.5, 65, 5.5), false);
        // Puts the player inside the lit cell (0, 65, 5); the test expects a single tick to carry
        // them to the rift, standing in a portal block.
        game.player.setPos(0.5, 65, 5.5);
        game.tick(1);
        assertEquals(IxvoTec.RIFT, game.player.level().dimension());
        assertTrue(game.player.level().getBlockState(game.player.blockPosition()).is(ModBlocks.RIFT_PORTAL));
    }

    @Test
    void singularityPullsEatsSendsDebrisAndClosesOnShiftUse() {
        // The pig starts about 4.95 blocks from the aimed point (3.5 off in both x and z), a
        // distance the pull must shrink.
        LivingEntity pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        pig.setPos(4, 64, 24);
        level.addFreshEntity(pig);
        int before = stone();
        assertEquals(InteractionResult.SUCCESS, use(ModItems.SINGULARITY_CORE, new Vec3(0.5, 64, 20.5), false));
        // A hit leaves the held item on cooldown, unlike a miss.
        assertTrue(game.player.getCooldowns().isOnCooldown(game.player.getMainHandItem()));
        SingularityEntity hole = all(SingularityEntity.class).get(0);
        // The hole floats HEIGHT above the aimed y of 64.
        assertEquals(64 + SingularityEntity.HEIGHT, hole.getY(), 0.01);
        game.tick(1);
        assertTrue(level.sounds.contains("end_portal_spawn"), "opening sound on the first tick");

        // By tick 40 the hole must have eaten stone, pulled the pig closer, and sent debris under
        // its entity id. It must also be drawn, shake the screen and add HUD fills.
        game.tick(39);
        assertTrue(stone() < before);
        assertTrue(pig.position().distanceTo(hole.position()) < new Vec3(4, 64, 24).distanceTo(hole.position()));
        assertFalse(ClientDebris.of(hole.getId()).isEmpty());
        assertDrawn(ModEntities.SINGULARITY);
        assertTrue(ScreenFx.shake() > 0);
        assertFalse(game.client.render(1f).hud().fills.isEmpty());

        game.tick(10);
        // Shift-use closes the open hole; it then takes SHUT plus BURST ticks, with two to spare,
        // to be removed.
        assertEquals(InteractionResult.SUCCESS, game.use(true));
        game.tick(SingularityEntity.SHUT + SingularityEntity.BURST + 2);
        assertTrue(hole.isRemoved());
        // Forty more ticks give the client time to drop debris whose effect entity is gone.
        game.tick(40);
        assertTrue(ClientDebris.of(hole.getId()).isEmpty(), "debris of a gone effect is dropped");
        // With no hole left, shift-use only reports that none is open; the message is checked at
        // index 0.
        game.use(true);
        assertEquals("[action bar] You have no open singularity", game.player.messages.get(0));
    }

    @Test
    void singularityClosesByItself() {
        use(ModItems.SINGULARITY_CORE, new Vec3(0.5, 64, 20.5), false);
        SingularityEntity hole = all(SingularityEntity.class).get(0);
        // shutAt stays negative through LAST ticks and reads LAST after the next one, so the hole
        // starts shutting by itself. It then needs the same SHUT plus BURST plus two ticks to
        // disappear.
        game.tick(SingularityEntity.LAST);
        assertTrue(hole.shutAt() < 0);
        game.tick(1);
        assertEquals(SingularityEntity.LAST, hole.shutAt());
        game.tick(SingularityEntity.SHUT + SingularityEntity.BURST + 2);
        assertTrue(hole.isRemoved());
    }

    @Test
    void aMissFailsAndLeavesTheItemReady() {
        // A point at y 200 is beyond anything the 120-block ray can hit. The use fails, no
        // cooldown is set and nothing spawns.
        assertEquals(InteractionResult.FAIL, use(ModItems.SINGULARITY_CORE, new Vec3(0.5, 200, 20.5), false));
        assertFalse(game.player.getCooldowns().isOnCooldown(game.player.getMainHandItem()));
        assertTrue(all(SingularityEntity.class).isEmpty());
    }

    @Test
    void stormCallerSpawnsATornadoThatShiftUseDismisses() {
        // Shift-use dismisses the tornado, which is gone within 300 ticks; a second shift-use
        // reports that none is active.
        assertEquals(InteractionResult.SUCCESS, use(ModItems.STORM_CALLER, new Vec3(0.5, 64, 20.5), false));
        TornadoEntity tornado = all(TornadoEntity.class).get(0);
        game.tick(60);
        assertDrawn(ModEntities.TORNADO);
        assertEquals(InteractionResult.SUCCESS, game.use(true));
        game.tick(300);
        assertTrue(tornado.isRemoved());
        game.use(true);
        assertEquals("[action bar] You have no active tornado", game.player.messages.get(0));
    }

    @Test
    void annihilatorStrikesACrater() {
        int before = stone();
        assertEquals(InteractionResult.SUCCESS, use(ModItems.ANNIHILATOR, new Vec3(0.5, 64, 20.5), false));
        AnnihilatorStrikeEntity strike = all(AnnihilatorStrikeEntity.class).get(0);
        // Waiting CHARGE plus 10 ticks catches the strike while it is drawn. BEAM plus 100 more
        // ticks leaves time for the crater and the entity's removal.
        game.tick(AnnihilatorStrikeEntity.CHARGE + 10);
        assertDrawn(ModEntities.ANNIHILATOR_STRIKE);
        game.tick(AnnihilatorStrikeEntity.BEAM + 100);
        assertTrue(stone() < before);
        assertTrue(strike.isRemoved());
    }

    @Test
    void novaRodBlastsACrater() {
        int before = stone();
        assertEquals(InteractionResult.SUCCESS, use(ModItems.NOVA_ROD, new Vec3(0.5, 64, 20.5), false));
        // get(0) throws if no nova spawned, which is the only check made on it.
        all(NovaEntity.class).get(0);
        game.tick(NovaEntity.BOOM + 20);
        assertDrawn(ModEntities.NOVA);
        assertTrue(stone() < before);
    }

    @Test
    void effectsBreakNoBlocksWithTheRuleOffOrWithoutBuildPermission() {
        int before = stone();
        // Covers two refusals in one count. First the nova fires with TNT_EXPLODES off; then the
        // rule is restored and the singularity fires from a player who may not build. Stone must
        // be unchanged after both.
        game.server.getGameRules().set(GameRules.TNT_EXPLODES, false);
        use(ModItems.NOVA_ROD, new Vec3(0.5, 64, 20.5), false);
        game.tick(NovaEntity.BOOM + 20);
        game.server.getGameRules().set(GameRules.TNT_EXPLODES, true);
        game.player.getAbilities().mayBuild = false;
        use(ModItems.SINGULARITY_CORE, new Vec3(0.5, 64, 20.5), false);
        game.tick(30);
        assertEquals(before, stone());
    }

    @Test
    void disconnectDropsAllClientDebris() {
        use(ModItems.SINGULARITY_CORE, new Vec3(0.5, 64, 20.5), false);
        game.tick(40);
        // After 40 ticks the hole has sent debris, and disconnecting must clear even the debris of
        // an effect that is still alive.
        int id = all(SingularityEntity.class).get(0).getId();
        assertFalse(ClientDebris.of(id).isEmpty());
        Minecraft.getInstance().disconnect();
        assertTrue(ClientDebris.of(id).isEmpty());
    }
}
