package codx.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.vertex.StagingBuffer;
import com.mojang.blaze3d.vertex.UberGpuBuffer;

import java.nio.ByteBuffer;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serializes operations on a shared {@link UberGpuBuffer} by wrapping them in a block synchronized
 * on the buffer instance. addAllocation, uploadStagedAllocations and removeAllocation all enter via
 * the same monitor, so they are mutually exclusive across threads.
 */
@Mixin(UberGpuBuffer.class)
public abstract class MixinUberGpuBuffer {

    @WrapMethod(method = "addAllocation")
    private boolean actualportals$syncAddAllocation(Object section, UberGpuBuffer.UploadCallback<?> payload,
            ByteBuffer vertexBytes, Operation<Boolean> original) {
        synchronized (this) {
            return original.call(section, payload, vertexBytes);
        }
    }

    @WrapMethod(method = "uploadStagedAllocations")
    private boolean actualportals$syncUploadStaged(GpuDevice device, StagingBuffer.Uploader allocator,
            Operation<Boolean> original) {
        synchronized (this) {
            return original.call(device, allocator);
        }
    }

    @WrapMethod(method = "removeAllocation")
    private void actualportals$syncRemoveAllocation(Object section, Operation<Void> original) {
        synchronized (this) {
            original.call(section);
        }
    }
}
