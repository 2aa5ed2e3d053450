// Stand-in for Minecraft 26.x MinecraftServer: an integrated server with an overworld and a nether in a world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** Y of the flat ground's top block in both dimensions. */
    public static final int GROUND_Y = 5;

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private Commands commands;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Loads both levels, builds the command tree and announces the start. */
    public void start() {
        // Both levels are fixed flat layers here; Minecraft builds its levels from the world's
        // dimensions and their generators.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, 0, 128,
                new Block[]{Blocks.BEDROCK, Blocks.STONE, Blocks.STONE, Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK},
                worldDir.resolve("overworld")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 128,
                new Block[]{Blocks.BEDROCK, Blocks.NETHERRACK, Blocks.NETHERRACK, Blocks.NETHERRACK, Blocks.NETHERRACK, Blocks.NETHERRACK},
                worldDir.resolve("the_nether")));
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.EMPTY);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: levels, players, chunk sending, end-of-tick events. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer p : playerList.getPlayers().toArray(new ServerPlayer[0])) {
            p.tick();
            p.trackChunks();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Announces the stop, saves every level and its data, then announces that it stopped. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) level.save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Runs the task on this side's thread: the stand-in has one thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Runs the task on this side's thread and waits for it: the stand-in has one thread, so at once. */
    public void executeBlocking(Runnable task) {
        task.run();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }
}
