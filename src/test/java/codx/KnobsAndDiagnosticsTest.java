/*
 * Runs scripted game sessions through Play and checks the one transcript string that each session
 * prints. It covers the reply of every /actualportals setting command, the absence of overlay and
 * particles in a lit obsidian frame before G is pressed, and a warp logged once PositionWatch's
 * static flag is set. Every assertion is a substring check that prints the whole output when it
 * fails.
 */
package codx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The knob commands, the suppressed vanilla portal effects and the position watch. */
class KnobsAndDiagnosticsTest {
    @TempDir
    Path dir;

    @Test
    void eachKnobSetsAndReportsItsValue() {
        // All the setting commands run in one session after a single tick. Their replies are then
        // searched anywhere in the output, so the order of the replies is not checked. For
        // example, `perf 2 0.5 4` is expected to reply both interval=2, scale=0.5 and
        // staticInterval=4.
        String out = Play.session(dir, "tick",
                "/actualportals collision off", "/actualportals live off", "/actualportals simradius 4",
                "/actualportals light on", "/actualportals doorway off", "/actualportals scissor on",
                "/actualportals stencil off", "/actualportals raystamp dist 2.5", "/actualportals recursion on",
                "/actualportals clip 0.5", "/actualportals envelop on", "/actualportals offset 1 2 3",
                "/actualportals perf 2 0.5 4", "/actualportals bubble 6");
        // The raystamp reply is matched only by the fragment naming 2.5 blocks, so the rest of its
        // wording can change freely. The bubble reply reports a cap of 6 against render distance 8
        // as an effective bubble of 6.
        for (String reply : new String[]{"portal-aware collision: OFF", "live destination window: OFF",
                "destination simulation radius: 4 chunk(s)", "real destination light: ON",
                "continuous doorway (client swap): OFF", "scissor render (dest into main framebuffer): ON",
                "world-locked stencil see-through: OFF", "(takes over within 2.5 blocks",
                "recursion (a portal seen through a portal): ON", "oblique front-clip push: 0.5",
                "threshold envelop: ON", "render offset: up=1.0 right=2.0 fwd=3.0",
                "interval=2 (re-render every Nth move-frame), scale=0.5", "staticInterval=4",
                "bubble radius cap=6 chunks, render distance=8 -> effective bubble=6"}) {
            assertTrue(out.contains(reply), reply + "\n" + out);
        }
    }

    @Test
    void standingInAManagedEndShowsNoOverlayAndNoParticlesWhileSeeThroughIsOn() {
        // The fills build a frame at z 3 whose opening spans x 0..1 and y 6..8. The player starts
        // at z 0.5, so walking 2.8 leaves them at z 3.3, inside the lit opening.
        String out = Play.session(dir,
                "fill -1 5 3 2 5 3 obsidian", "fill -1 6 3 -1 8 3 obsidian", "fill 2 6 3 2 8 3 obsidian",
                "fill -1 9 3 2 9 3 obsidian", "light 0 6 3", "walk 2.8", "tick 5", "key g", "tick 5");
        // Only the output printed before G is pressed is checked for particles.
        String seeThroughOn = out.substring(0, out.indexOf("> key g"));
        assertFalse(out.contains("portal overlay"), out);
        assertFalse(seeThroughOn.contains("portal particle"), out);
        // Particles do appear after G is pressed, which shows the earlier absence depends on that
        // setting and not on the portal lacking particles.
        assertTrue(out.substring(out.indexOf("> key g")).contains("portal particle(s)"), out);
    }

    @Test
    void positionWatchDumpsAWarp() {
        // The flag must be set through the game loader before the session starts, because
        // PositionWatch is loaded there and not by the test's own loader. Walking 4 from z 0.5
        // crosses end A and jumps past end B, and that jump is what gets logged.
        String out = Play.run(dir, false, l -> Play.setStatic(l, "codx.client.PositionWatch", "ENABLED", true),
                "/actualportals create 6", "tick", "walk 4");
        assertTrue(out.contains("POSITION-WATCH WARP"), out);
    }
}
