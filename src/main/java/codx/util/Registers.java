/*
 * Two static methods with empty bodies; calling either has no effect.
 */
package codx.util;

public class Registers {
    public static void RegisterDataPacks() {
    }

    public static void RegisterChunkGenerator() {
    }
}
