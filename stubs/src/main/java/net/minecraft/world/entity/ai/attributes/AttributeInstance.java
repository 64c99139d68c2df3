/* Stand-in for Minecraft's AttributeInstance: a base value with no modifiers. */
package net.minecraft.world.entity.ai.attributes;

public final class AttributeInstance {
    private double base;

    public AttributeInstance(Attribute attribute) {
        base = attribute.defaultValue();
    }

    public void setBaseValue(double value) { base = value; }
    public double getValue() { return base; }
}
