// Stand-in for the mod maker's CodxLib ModInfo (library not served), written from this mod's calls.
package codx.codxlib.api;

public record ModInfo(String id, String slug, String version) {

    public static ModInfo of(String id, String slug, String version) {
        return new ModInfo(id, slug, version);
    }
}
