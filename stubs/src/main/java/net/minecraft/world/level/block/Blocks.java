// Stand-in for Minecraft 26.x Blocks: the few block types the stand-in world is built of.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register(new Block("minecraft:air", false));
    public static final Block STONE = register(new Block("minecraft:stone", true));
    public static final Block DIRT = register(new Block("minecraft:dirt", true));
    public static final Block GRASS_BLOCK = register(new Block("minecraft:grass_block", true));
    public static final Block BEDROCK = register(new Block("minecraft:bedrock", true));
    public static final Block NETHERRACK = register(new Block("minecraft:netherrack", true));
    public static final Block OBSIDIAN = register(new Block("minecraft:obsidian", true));
    public static final Block GLASS = register(new Block("minecraft:glass", true));
    public static final Block GOLD_BLOCK = register(new Block("minecraft:gold_block", true));
    public static final Block NETHER_PORTAL = register(new NetherPortalBlock("minecraft:nether_portal"));

    private Blocks() {}

    private static Block register(Block b) {
        BY_ID.put(b.id(), b);
        return b;
    }

    /** The block by id ("stone" or "minecraft:stone"), or null. */
    public static Block byId(String id) {
        // Looks up this class's own map of ten blocks rather than vanilla's block registry, and an
        // id without a colon gets the minecraft namespace.
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }
}
