// Stand-in for Minecraft 26.x EnumProperty: a property holding an enum value.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name) {
        super(name);
    }
}
