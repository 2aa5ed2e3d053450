// Stand-in for Mojang's brigadier DoubleArgumentType, written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        // A leading plus sign is accepted here; brigadier's reader takes only digits, dots and
        // minus signs, so it rejects that sign.
        if (!word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        double value = Double.parseDouble(word);
        if (value < min) {
            throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException("Double must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
