package codx.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets us swap the level the client connection points at. */
@Mixin(ClientPacketListener.class)
public interface IEClientPacketListener {
    /**
     * Generated setter: the given level is stored in the connection's field directly, with no
     * checks.
     */
    @Accessor("level")
    void ap$setLevel(ClientLevel level);
}
