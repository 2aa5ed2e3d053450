// Stand-in for Minecraft 26.x Player: a named entity with gravity when its own side moves it.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends Entity {
    private final String name;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public String getName() { return name; }

    public void swing(InteractionHand hand) {}

    /** Falls under gravity (the client moves its own player). */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(new Vec3(0, onGround() ? -0.08 : (v.y - 0.08) * 0.98, 0));
            move(MoverType.SELF, getDeltaMovement());
        }
    }
}
