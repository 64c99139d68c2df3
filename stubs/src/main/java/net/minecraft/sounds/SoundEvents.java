/* Stand-in for Minecraft's SoundEvents: the sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each sound is named by its field name in lower case, not by the game's dotted sound id, and
     * none is registered in a registry as the game's are.
     */
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent("amethyst_block_resonate");
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = new SoundEvent("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = new SoundEvent("beacon_deactivate");
    public static final SoundEvent BREEZE_SHOOT = new SoundEvent("breeze_shoot");
    public static final SoundEvent DISPENSER_FAIL = new SoundEvent("dispenser_fail");
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = new SoundEvent("dragon_fireball_explode");
    public static final SoundEvent ELYTRA_FLYING = new SoundEvent("elytra_flying");
    public static final SoundEvent ENDER_EYE_DEATH = new SoundEvent("ender_eye_death");
    public static final SoundEvent END_PORTAL_SPAWN = new SoundEvent("end_portal_spawn");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = new SoundEvent("firework_rocket_launch");
    public static final SoundEvent FIRE_AMBIENT = new SoundEvent("fire_ambient");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = new SoundEvent("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = new SoundEvent("lightning_bolt_thunder");
    public static final SoundEvent PORTAL_AMBIENT = new SoundEvent("portal_ambient");
    public static final SoundEvent PORTAL_TRAVEL = new SoundEvent("portal_travel");
    public static final SoundEvent PORTAL_TRIGGER = new SoundEvent("portal_trigger");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = new SoundEvent("respawn_anchor_charge");
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = new SoundEvent("warden_sonic_charge");
    public static final SoundEvent WITHER_SPAWN = new SoundEvent("wither_spawn");
    public static final Holder<SoundEvent> BREEZE_WIND_CHARGE_BURST = holder("breeze_wind_charge_burst");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = holder("note_block_bit");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = holder("trident_thunder");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = holder("wind_charge_burst");

    private static Holder<SoundEvent> holder(String name) {
        return new Holder<>(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.parse("sound_event")), Identifier.parse(name)), new SoundEvent(name));
    }
}
