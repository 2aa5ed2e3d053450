// Stand-in for Minecraft 26.x SectionRenderDispatcher: compiles render sections (block counts) into a shared terrain buffer.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.UberGpuBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SectionRenderDispatcher {
    private final AtomicReference<Vec3> cameraPosition = new AtomicReference<>(Vec3.ZERO);
    private final UberGpuBuffer terrainBuffer = new UberGpuBuffer("terrain");

    /** Where the camera is, for sorting translucent faces. */
    public void setCameraPosition(Vec3 position) {
        cameraPosition.set(position);
    }

    /** Uploads every staged section mesh into the terrain buffer. */
    public void uploadTerrainBuffersToGpu() {
        terrainBuffer.uploadStagedAllocations(RenderSystem.getDevice(), (data, destination) -> { });
    }

    /** One 16x16x16 section of the view: its box, compiled mesh and dirty flag. */
    public class RenderSection {
        private final long sectionNode;
        private final AABB boundingBox;
        private volatile SectionMesh mesh = SectionMesh.UNCOMPILED;
        private boolean dirty = true;
        private LevelChunk compiledFrom;
        private GpuBufferSlice vertices;

        public RenderSection(long sectionNode) {
            this.sectionNode = sectionNode;
            int x = SectionPos.sectionToBlockCoord(SectionPos.x(sectionNode));
            int y = SectionPos.sectionToBlockCoord(SectionPos.y(sectionNode));
            int z = SectionPos.sectionToBlockCoord(SectionPos.z(sectionNode));
            this.boundingBox = new AABB(x, y, z, x + 16, y + 16, z + 16);
        }

        public long getSectionNode() {
            return sectionNode;
        }

        public AABB getBoundingBox() {
            return boundingBox;
        }

        public SectionMesh getSectionMesh() {
            return mesh;
        }

        /** The packed SectionPos of the neighbour across face {@code direction}. */
        public long getNeighborSectionNode(Direction direction) {
            return SectionPos.asLong(SectionPos.x(sectionNode) + direction.getStepX(),
                    SectionPos.y(sectionNode) + direction.getStepY(),
                    SectionPos.z(sectionNode) + direction.getStepZ());
        }

        public void setDirty() {
            dirty = true;
        }

        /** Dirty, or its chunk changed since it was compiled. */
        public boolean needsCompile(ClientLevel level) {
            return dirty || level.getChunk(SectionPos.x(sectionNode), SectionPos.z(sectionNode)) != compiledFrom;
        }

        /** The mesh's slice of the terrain buffer (null until uploaded or when empty). */
        public GpuBufferSlice vertices() {
            return vertices;
        }

        /** Compiles now and uploads at once. */
        public void compileSync(RenderSectionRegion region) {
            compile(region);
            uploadTerrainBuffersToGpu();
        }

        /** Compiles now; the upload waits. */
        public void compileAsync(RenderSectionRegion region) {
            compile(region);
        }

        private void compile(RenderSectionRegion region) {
            int blocks = region.countNonAirBlocks();
            mesh = new SectionMesh(blocks);
            compiledFrom = region.chunk();
            dirty = false;
            if (blocks == 0) {
                release();
                return;
            }
            ByteBuffer bytes = ByteBuffer.allocate(4).putInt(0, blocks);
            terrainBuffer.addAllocation(this, slice -> vertices = slice, bytes);
        }

        /** Gives the section's range of the terrain buffer back. */
        public void release() {
            vertices = null;
            terrainBuffer.removeAllocation(this);
        }
    }
}
