// Stand-in for Minecraft 26.x ProblemReporter: where save problems go; the stand-in drops them.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
