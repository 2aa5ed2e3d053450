package codx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import codx.portal.Portal;
import codx.portal.PortalOrientation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server side as a person plays it: linked pairs made, lit, walked through, kept, broken, collided with.
 * `create 6` puts end A's opening at z 3 (x 0..1, y 6..8) and end B's at z 9, the player at (0.5, 6, 0.5) facing +Z.
 */
class ServerPortalTest {
    @TempDir
    Path dir;

    @Test
    void aCreatedPairIsListedCrossedAtOnceAndCleared() {
        // Walking 4 from z 0.5 would end at z 4.5. Carried 6 blocks on through the pair, that
        // becomes about 10.5.
        String out = Play.session(dir, "/actualportals create 6", "/actualportals list", "walk 4",
                "/actualportals clear", "/actualportals list");
        assertTrue(out.contains("[chat] [ActualPortals] 1 linked pair(s):"), out);
        String p = at(out, "walk 4");   // without the pair: z 4.5
        assertTrue(p.startsWith("overworld 0.50 6.00 ") && z(p) > 10 && z(p) < 11, "past the far end: " + p);
        // One pair has two ends, so clearing it reports 2.
        assertTrue(out.contains("[chat] [ActualPortals] Cleared 2 managed portal end(s).\n"), out);
        assertTrue(out.substring(out.lastIndexOf("> /actualportals list")).contains("No linked portals."), out);
    }

    @Test
    void aLitFrameLinksToTheNetherAndTheLinkSurvivesReopening() {
        // The frame's bottom row is sunk into the grass (y 5), so the opening (x 0..1, y 6..8, z 3) is walked into.
        String out = Play.session(dir, "fill -1 5 3 2 9 3 obsidian", "fill 0 6 3 1 8 3 air", "light 0 6 3",
                "quit", "open", "/actualportals list", "walk 3");
        String listed = out.substring(out.lastIndexOf("> /actualportals list"));
        assertTrue(listed.contains("1 linked pair(s):"), out);
        assertTrue(listed.contains("Portal{dim=minecraft:the_nether"), out);
        assertTrue(at(out, "walk 3").startsWith("the_nether "), out);
    }

    @Test
    void breakingAFrameForgetsItsEndAndTheUnlinkedPartnerTakesNobodyAtOnce() {
        // Breaking x -1 takes out a side of A's frame, which leaves B unlinked.
        String out = Play.session(dir, "/actualportals create 6", "break -1 7 3", "/actualportals list", "walk 9");
        String listed = out.substring(out.lastIndexOf("> /actualportals list"));
        assertTrue(listed.contains("[chat] [ActualPortals] 0 linked pair(s):\n[chat]   Portal{dim=minecraft:overworld, axis=X, "
                + "bottomLeft=[0, 6, 9]"), out);
        assertFalse(listed.contains("bottomLeft=[0, 6, 3]"), out);
        // Walking 9 from z 0.5 ends at 9.5, inside B, and the player stays in the overworld.
        assertEquals("overworld 0.50 6.00 9.50", at(out, "walk 9"), out);
    }

    @Test
    void aFrameLitAgainAfterItsEndWasBrokenReplacesTheStaleNetherEndAndLeadsBack() {
        // The frame's opening is x 0..1, y 6..8, z 5; its nether end is at z 0 both times it is lit.
        String out = Play.session(dir, "fill -1 5 5 2 9 5 obsidian", "fill 0 6 5 1 8 5 air", "light 0 6 5",
                "break -1 7 5", "place -1 7 5 obsidian", "light 0 6 5", "/actualportals list",
                "walk 6", "tick 20", "look 180", "walk 2");
        String listed = out.substring(out.lastIndexOf("> /actualportals list"), out.indexOf("> walk 6"));
        // Each end prints one "Portal{", so 2 means the new pair alone. A kept stale nether end
        // would make it 3 or more.
        assertEquals(2, listed.split("Portal\\{").length - 1, "only the new pair is managed: " + out);
        // z 4.70 is north of the frame at z 5, so after turning round the player left through the
        // overworld end.
        assertEquals("overworld 0.50 6.00 4.70", at(out, "walk 2"), "back out of the overworld end: " + out);
    }

    @Test
    void inAFloorEndThePlayerStandsOnItsOwnGroundWithCollisionOffAndOnTheGroundBeyondItWithCollisionOn() {
        // Horizontal ends at y 6: A over x -1..0, z 2..4, B over z 8..10 (A moved 6 south). The player walks
        // into A's portal slab through a gap in its frame, feet under the plane (y 6.5), eyes over it;
        // under B, where the player's spot in A leads, a hole is dug in the ground.
        String out = Play.session(dir, "/actualportals create 6 horizontal horizontal", "break 0 6 1", "break 0 5 9",
                "/actualportals collision off", "walk 3", "/actualportals collision on", "tick 5");
        // With collision off the player keeps y 6 inside A.
        assertEquals("overworld 0.50 6.00 3.50", at(out, "walk 3"), out);
        // With collision on the player drops from y 6 to 5 into the hole dug at (0, 5, 9), where
        // A's spot leads 6 blocks south.
        assertEquals("overworld 0.50 5.00 3.50", at(out, "tick 5"), "sunk into the hole beyond A: " + out);
    }

    @Test
    void nextToAnEndWithNoBubbleThePlayerIsKeptOutOfItYetStepsBack() {
        // A second pair's end (x 3..5, z 3) stands beside end A; the player, nearer A, has A's bubble only.
        String out = Play.session(dir, "/actualportals create 6", "look 270", "walk 3", "look 0", "/actualportals create 6",
                "look 90", "walk 1.1", "look 0", "walk 2.5", "walk -1");
        // Unhindered, walking 2.5 from z 0.5 would reach 3.0; the player is held at 2.25.
        assertEquals("overworld 2.40 6.00 2.25", at(out, "walk 2.5"), out);
        // Stepping back is not blocked: 2.25 − 1 = 1.25.
        assertEquals("overworld 2.40 6.00 1.25", at(out, "walk -1"), out);
    }

    @Test
    void theFarSideChunksForcedNearAnEndAreReleasedBeforeTheWorldIsSaved() throws IOException {
        // Both loaders must release their forced chunks; an empty forced.txt after quit shows that
        // none were left.
        for (boolean neoforge : new boolean[]{false, true}) {
            Path run = dir.resolve(neoforge ? "neoforge" : "fabric");
            Play.run(run, neoforge, l -> {}, "/actualportals simradius 1", "/actualportals create 6", "tick", "quit");
            assertEquals("", Files.readString(run.resolve("world/overworld/forced.txt")), neoforge ? "NeoForge" : "Fabric");
        }
    }

    @Test
    void aCrossingCountsOnlyThroughTheFrameWithOneBlockOfSlackUnderIt() {
        // The opening of end A as `create 6` makes it: x 0..2, y 6..9, plane z 3.5.
        Portal a = new Portal(Level.OVERWORLD, PortalOrientation.VERTICAL_X, new BlockPos(0, 6, 3), 2, 3);
        assertTrue(a.crossed(new Vec3(0.5, 6, 3), new Vec3(0.5, 6, 4)), "through the opening");
        assertFalse(a.crossed(new Vec3(3.5, 6, 3), new Vec3(3.5, 6, 4)), "beside it");
        // y 5.5 lies within one block under the bottom at 6; y 4.5 lies past it.
        assertTrue(a.crossed(new Vec3(0.5, 5.5, 3), new Vec3(0.5, 5.5, 4)), "half a block under its bottom edge");
        assertFalse(a.crossed(new Vec3(0.5, 4.5, 3), new Vec3(0.5, 4.5, 4)), "past the slack");
    }

    @Test
    void theCommandRefusesBadInputAndAHorizontalEndSurvivesShapeValidation() {
        // The horizontal end A lies at y 6 over x -1..0, z 2..4; a block on top of its portal block (0, 6, 3)
        // makes vanilla's shape check run there.
        String out = Play.session(dir, "/actualportals create 6 horizontal", "place 0 7 3 stone", "/actualportals list",
                "/actualportals create 6 sideways", "/actualportals create 129");
        assertTrue(out.contains("[chat] [ActualPortals] 1 linked pair(s):"), out);
        assertFalse(out.contains("Portal end removed"), out);
        assertTrue(out.contains("[chat] [error] [ActualPortals] Unknown orientation. Valid: vertical_x, vertical_z, horizontal\n"), out);
        assertTrue(out.contains("[chat] [error] Integer must not be more than 128, found 129\n"), out);
    }

    /** "dimension x y z" of the player, as printed after the last line {@code typed}. */
    private static String at(String out, String typed) {
        // The offset of 10 skips "\n[player] ". "(0.50, 6.00, 9.50)" becomes "0.50 6.00 9.50" once
        // "(" and "," are removed.
        int i = out.indexOf("\n[player] ", out.lastIndexOf("> " + typed + "\n"));
        return out.substring(i + 10, out.indexOf(')', i)).replaceAll("[(,]", "");
    }

    private static double z(String at) {
        // The last space-separated field is z.
        return Double.parseDouble(at.substring(at.lastIndexOf(' ') + 1));
    }
}
