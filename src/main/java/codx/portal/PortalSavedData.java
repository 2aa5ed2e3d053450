/*
 * Persists the linked portal pairs as level saved data, storing each Link as two Portal entries
 * named a and b inside a links list. TYPE ties the actual_portals:portals identifier to CODEC for
 * loading and saving, and to the empty constructor when nothing is stored yet.
 */
package codx.portal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved data holding all portal links.
 */
public class PortalSavedData extends SavedData {

    /** A linked portal pair. */
    public record Link(Portal a, Portal b) {
        public static final Codec<Link> CODEC = RecordCodecBuilder.create(i -> i.group(
            Portal.CODEC.fieldOf("a").forGetter(Link::a),
            Portal.CODEC.fieldOf("b").forGetter(Link::b)
        ).apply(i, Link::new));
    }

    public static final Codec<PortalSavedData> CODEC = RecordCodecBuilder.create(i -> i.group(
        Link.CODEC.listOf().fieldOf("links").forGetter(d -> d.links)
    ).apply(i, PortalSavedData::new));

    public static final SavedDataType<PortalSavedData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("actual_portals", "portals"),
        PortalSavedData::new,
        CODEC,
        DataFixTypes.LEVEL
    );

    /**
     * Callers edit this list in place; a change is written out only once setDirty has been called
     * on this object.
     */
    public List<Link> links = new ArrayList<>();

    public PortalSavedData() {
    }

    public PortalSavedData(List<Link> links) {
        // Copying into an ArrayList keeps links mutable even if the decoded list is not, and later
        // edits leave the caller's list untouched.
        this.links = new ArrayList<>(links);
    }
}
