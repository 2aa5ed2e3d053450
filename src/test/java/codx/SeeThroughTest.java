package codx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * See-through portals as a person plays them: the destination rendered from the camera carried
 * through the portal and composited into the opening, the G key, breaking through the opening,
 * the live destination and the seamless walk-through. The player stands at (0.5, 6, 0.5) facing
 * south, eye at y 7.62; `create 6` puts end A at z 3.5 and end B at z 9.5, so the carried camera
 * is the eye moved 6 blocks south. (The recursion cap is not tested: PortalSpike nests only on
 * the stencil path, and the stand-in has no stencil buffer.)
 */
class SeeThroughTest {
    /**
     * The eye (0.5, 7.62, 0.5) moved 6 blocks south gives (0.50, 7.62, 6.50); yaw and pitch are
     * unchanged.
     */
    private static final String DEST = "into ap_dest from (0.50, 7.62, 6.50) yaw -0.0 pitch -0.0";
    private static final String COMPOSITE = "pass ap_portal_composite -> main: 1 draw";

    @TempDir
    Path dir;

    @Test
    void aFrameBeforeALinkedEndShowsTheDestinationAndGTogglesIt() {
        // Frame 0 has see-through on, frame 1 is after G turns it off, and frame 2 is after G
        // turns it on again.
        List<String> f = frames(Play.session(dir, "/actualportals create 6", "tick", "render",
                "key g", "render", "key g", "render"));
        assertTrue(f.get(0).contains("renderLevel minecraft:overworld " + DEST), f.get(0));
        assertTrue(f.get(0).contains("minecraft:overworld from (0.50, 7.62, 6.50) yaw -0.0 pitch -0.0: "), f.get(0));
        // The destination must be drawn before it is composited into the opening.
        assertTrue(f.get(0).indexOf(DEST) < f.get(0).indexOf(COMPOSITE), f.get(0));
        // With see-through off there is no offscreen pass, no composite and no second
        // LevelRenderer.
        assertFalse(f.get(1).contains("ap_dest") || f.get(1).contains("ap_portal_composite")
                || f.get(1).contains("LevelRenderer#2"), f.get(1));
        assertTrue(f.get(2).contains(COMPOSITE), f.get(2));
    }

    @Test
    void attackThroughTheOpeningBreaksTheDestinationBlockAndBesideItNothing() {
        // At yaw 40 the ray passes the plane of A beside the frame; carried through B it would hit (-3, 7, 10).
        String out = Play.session(dir, "/actualportals create 6", "place 0 7 10 gold_block", "place -3 7 10 stone",
                "tick", "render", "look 40", "attack", "look 0", "attack", "render");
        String[] steps = out.split("\n> ");
        // The steps end with attack, look 0, attack, render. So length-4 is the attack at yaw 40
        // and length-2 is the attack at yaw 0.
        String beside = steps[steps.length - 4], through = steps[steps.length - 2];
        assertTrue(beside.contains("[Game] attack missed"), beside);
        assertFalse(beside.contains("Break through the portal"), beside);
        assertTrue(through.contains("Break through the portal: Block{minecraft:gold_block} at (0, 7, 10)"
                + " in minecraft:overworld: broken"), through);
        assertTrue(through.contains("[Game] attack hit BLOCK [0, 7, 10]"), through);
        List<Integer> blocks = bubbleBlocks(out);
        // There are two renders, one before and one after the break: the bubble loses exactly the
        // gold block.
        assertEquals(List.of(blocks.get(0), blocks.get(0) - 1), blocks, out);
    }

    @Test
    void aServerBlockChangeReachesTheBubbleNextFrameUnlessLiveIsOff() {
        // Both stones lie beyond end B (z 9.5), inside the bubble. Only the first is placed while
        // live is on.
        String out = Play.session(dir, "/actualportals create 6", "tick", "render", "place 1 7 12 stone", "render",
                "/actualportals live off", "place 1 7 13 stone", "render", "render");
        List<Integer> blocks = bubbleBlocks(out);
        int before = blocks.get(0);
        // The count rises once and then stays, even over two renders after the second place.
        assertEquals(List.of(before, before + 1, before + 1), blocks, out);
        assertTrue(frames(out).get(1).contains(DEST), out);
    }

    @Test
    void walkingThroughIntoTheNetherAdoptsTheBubbleWithoutReloadingItsChunks() {
        // The opening is the air at x 0..1, y 6..8 in a frame at z 3. Lighting it links it to the
        // nether, and walking 4 crosses it.
        String out = Play.session(dir, "fill -1 5 3 2 9 3 obsidian", "fill 0 6 3 1 8 3 air", "light 0 6 3",
                "tick", "render", "walk 4");
        assertTrue(out.contains("renderLevel minecraft:the_nether into ap_dest"), out);
        assertTrue(out.contains("[player] the_nether ("), out);
        Matcher adopted = Pattern.compile("Walk-through: adopted (\\d+) bubble chunk").matcher(out);
        Matcher settled = Pattern.compile("Walk-through settled: .*, (\\d+) chunk packet\\(s\\) skipped").matcher(out);
        // Both counts must be above zero: at least one chunk is adopted, and at least one chunk
        // packet is skipped.
        assertTrue(adopted.find() && Integer.parseInt(adopted.group(1)) > 0, out);
        assertTrue(settled.find() && Integer.parseInt(settled.group(1)) > 0, out);
    }

    @Test
    void theCarriedCameraFollowsATurnedLookAndTheOffset() {
        // Eye (0.5, 7.62, 6.5) at B, plus up 1, right (east) 0.5 and 2 along the look at yaw 20, pitch 10.
        String out = Play.session(dir, "/actualportals create 6", "tick", "look 20 10",
                "/actualportals offset 1 0.5 2", "render");
        // x = 0.5 + 0.5 − 2·sin20·cos10 (0.67) = 0.33. y = 7.62 + 1 − 2·sin10 (0.35) = 8.27. z =
        // 6.5 + 2·cos20·cos10 (1.85) = 8.35.
        assertTrue(out.contains("into ap_dest from (0.33, 8.27, 8.35) yaw 20.0 pitch 10.0"), out);
    }

    @Test
    void theDestinationIsRenderedEveryNthFrameMovingOrStill() {
        // perf 2 1.0 4 sets the moving interval to 2, the scale to 1.0 and the still interval to
        // 4.
        List<String> script = new ArrayList<>(List.of("/actualportals create 6", "tick", "/actualportals perf 2 1.0 4"));
        for (int i = 0; i < 9; i++) script.add("render");
        // Every look changes the view, so each of these four renders counts as a moving frame.
        for (int i = 1; i <= 4; i++) script.addAll(List.of("look " + i, "render"));
        List<String> f = frames(Play.session(dir, script.toArray(String[]::new)));
        StringBuilder drawn = new StringBuilder();
        for (String frame : f) {
            drawn.append(frame.contains("into ap_dest") ? 'D' : '.');
            // The composite is drawn every frame, including frames where the destination is not
            // re-rendered.
            assertTrue(frame.contains(COMPOSITE), frame);
        }
        // Still: the first frame, then every 4th; turning: every 2nd.
        assertEquals("D...D...D" + ".D.D", drawn.toString());
    }

    @Test
    void theScissorRenderDrawsNothingWithoutAStencilAndOffGivesTheCompositeBack() {
        List<String> f = frames(Play.session(dir, "/actualportals create 6", "tick", "/actualportals scissor on",
                "render", "/actualportals scissor off", "render"));
        // Frame 0 must show neither the carried-camera render nor any ap_portal pass.
        assertFalse(f.get(0).contains("from (0.50, 7.62, 6.50)") || f.get(0).contains("ap_portal"), f.get(0));
        assertTrue(f.get(1).contains(COMPOSITE), f.get(1));
    }

    @Test
    void nearThePlaneWithRayStampTheOpeningIsCompositedThroughTheRayMaskAndFartherThroughTheQuad() {
        // At z 3 the eye is half a block from A's plane (z 3.5), within RAY_STAMP_DIST 1.
        List<String> f = frames(Play.session(dir, "/actualportals create 6", "/actualportals raystamp on", "tick",
                "render", "walk 2.5", "render"));
        assertTrue(f.get(0).contains(COMPOSITE) && !f.get(0).contains("ap_portal_opening"), f.get(0));
        assertTrue(f.get(1).contains("pass ap_portal_opening -> main: 1 draw") && !f.get(1).contains(COMPOSITE), f.get(1));
    }

    /** What each `render` line printed, in order. */
    private static List<String> frames(String out) {
        // Only chunks that echo a "render" line count. Text before the first echoed line never
        // starts with "render\n" and is dropped.
        return Arrays.stream(out.split("\n> ")).filter(s -> s.startsWith("render\n")).toList();
    }

    /** The block counts of the bubble's LevelRenderer (the one drawn from the camera at B), in order. */
    private static List<Integer> bubbleBlocks(String out) {
        // Only the renderer whose camera sits at the carried eye is counted; [^:]* skips its yaw
        // and pitch.
        Matcher m = Pattern.compile("LevelRenderer#\\d+ minecraft:overworld from \\(0\\.50, 7\\.62, 6\\.50\\)[^:]*: (\\d+) blocks")
                .matcher(out);
        List<Integer> counts = new ArrayList<>();
        while (m.find()) counts.add(Integer.parseInt(m.group(1)));
        return counts;
    }
}
