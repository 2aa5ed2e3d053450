/*
 * Finds which render sections of the client's view area are visible from a camera. It does a
 * breadth-first flood from the camera's section through neighbouring sections. A section is left
 * only through faces its mesh connects to a face it was entered by. Travel back against any
 * direction already walked is never allowed. Sections inside the frustum are appended to the
 * caller's list. The view area's section lookup is reached through the IEViewArea cast; the result
 * is true once the walk ran and false when it could not start.
 */
package codx.client.render.v26;

import codx.mixin.client.IEViewArea;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionMesh;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;

/**
 * Breadth-first occlusion culler over the plain vanilla {@link ViewArea}.
 */
public final class PortalOcclusionCuller {
    private PortalOcclusionCuller() {
    }

    private static final Direction[] DIRS = Direction.values();

    /**
     * Per-section search state; the byte fields are bit sets indexed by Direction ordinal, and the
     * six directions fit in a byte.
     */
    private static final class Node {
        final SectionRenderDispatcher.RenderSection section;
        final long node;
        /**
         * Directions this section was entered through; it grows when later neighbours also reach
         * it.
         */
        byte sourceDirs;
        /**
         * Every direction taken on the path from the camera, fixed when the node is created.
         */
        final byte travelDirs;

        Node(SectionRenderDispatcher.RenderSection section, long node, Direction entryDir, byte parentTravel) {
            this.section = section;
            this.node = node;
            if (entryDir != null) {
                // Example: entered moving EAST from a parent that travelled NORTH, travelDirs
                // holds NORTH and EAST, so WEST and SOUTH are never taken from here.
                this.sourceDirs = (byte) (1 << entryDir.ordinal());
                this.travelDirs = (byte) (parentTravel | (1 << entryDir.ordinal()));
            } else {
                // Only the camera's node is built without an entry direction; its empty sourceDirs
                // lets it exit through all six faces.
                this.travelDirs = 0;
            }
        }

        boolean travelledOpposite(Direction d) {
            return (travelDirs & (1 << d.getOpposite().ordinal())) != 0;
        }

        boolean hasAnySource() {
            return sourceDirs != 0;
        }

        boolean hasSource(int dirOrdinal) {
            return (sourceDirs & (1 << dirOrdinal)) != 0;
        }

        void addSource(Direction d) {
            sourceDirs |= (byte) (1 << d.ordinal());
        }
    }

    public static boolean fillVisible(ViewArea viewArea, Camera camera, Frustum frustum,
            List<SectionRenderDispatcher.RenderSection> out) {
        // A null camera returns false without touching out.
        if (camera == null) {
            return false;
        }
        return fillVisible(viewArea, camera.blockPosition(), frustum, out);
    }

    public static boolean fillVisible(ViewArea viewArea, BlockPos cameraBlock, Frustum frustum,
            List<SectionRenderDispatcher.RenderSection> out) {
        if (viewArea == null || cameraBlock == null) {
            return false;
        }
        final IEViewArea va = (IEViewArea) viewArea;

        // Packs the camera block's section coordinates into one long key, used for both lookup and
        // the visited map.
        final long camNode = SectionPos.asLong(cameraBlock);
        final SectionRenderDispatcher.RenderSection camSection = va.ap$getRenderSection(camNode);
        if (camSection == null) {
            return false;
        }
        final int viewDist = viewArea.getViewDistance();
        final int camSX = SectionPos.x(camNode), camSY = SectionPos.y(camNode), camSZ = SectionPos.z(camNode);

        // Cleared only after the early returns, so on false the caller's list keeps its old
        // contents.
        out.clear();

        final Long2ObjectOpenHashMap<Node> visited = new Long2ObjectOpenHashMap<>();
        final ArrayDeque<Node> queue = new ArrayDeque<>();

        final Node start = new Node(camSection, camNode, null, (byte) 0);
        visited.put(camNode, start);
        queue.add(start);

        while (!queue.isEmpty()) {
            final Node cur = queue.poll();
            final SectionRenderDispatcher.RenderSection sec = cur.section;

            // The frustum filters only the output; sections outside it are still walked, so
            // visible sections behind them can be reached.
            if (frustum.isVisible(sec.getBoundingBox())) {
                out.add(sec);
            }

            final SectionMesh mesh = sectionMesh(cur.section);
            for (Direction dir : DIRS) {
                // Already walked in the opposite direction -> don't turn around and bleed back.
                if (cur.travelledOpposite(dir)) {
                    continue;
                }
                // The camera section floods in every direction. Any other section is only left
                // through a face its mesh connects to one of the faces it was entered from.
                if (cur.hasAnySource() && mesh != null) {
                    boolean canSee = false;
                    for (int i = 0; i < DIRS.length; i++) {
                        if (cur.hasSource(i) && facesConnect(mesh, DIRS[i].getOpposite(), dir)) {
                            canSee = true;
                            break;
                        }
                    }
                    if (!canSee) {
                        continue;
                    }
                }
                // The neighbour key is built from this section and the exit direction, so it holds
                // the neighbour's section coordinates.
                final long nNode = sec.getNeighborSectionNode(dir);
                // Stay within the view distance around the camera section.
                if (Math.abs(SectionPos.x(nNode) - camSX) > viewDist ||
                        Math.abs(SectionPos.y(nNode) - camSY) > viewDist ||
                        Math.abs(SectionPos.z(nNode) - camSZ) > viewDist) {
                    continue;
                }
                // Each section is queued at most once; the map also prevents endless loops.
                final Node existing = visited.get(nNode);
                if (existing != null) {
                    // The added side only widens exits if the node has not yet been dequeued.
                    existing.addSource(dir); // reachable from more than one side
                    continue;
                }
                final SectionRenderDispatcher.RenderSection neighbor = va.ap$getRenderSection(nNode);
                // Unloaded or out-of-area positions return null and end that path.
                if (neighbor == null) {
                    continue;
                }
                final Node nn = new Node(neighbor, nNode, dir, cur.travelDirs);
                visited.put(nNode, nn);
                queue.add(nn);
            }
        }
        return true;
    }

    private static SectionMesh sectionMesh(SectionRenderDispatcher.RenderSection section) {
        return section.getSectionMesh();
    }

    /** {@code true} = cannot prove a wall (safe to flood-through). */
    private static boolean facesConnect(SectionMesh mesh, Direction from, Direction to) {
        try {
            return mesh.facesCanSeeEachother(from, to);
        } catch (Throwable t) {
            return true;
        }
    }

}
