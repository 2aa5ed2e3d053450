package codx.mixin.classic.render;

import net.minecraft.class_2338;
import net.minecraft.class_769;
import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Looks up a {@link class_769}'s render section by block position or by packed section key.
 */
@Mixin(class_769.class)
public interface IEViewArea {
    @Invoker("method_3323")
    class_846.class_851 ap$getRenderSectionAt(class_2338 pos);

    @Invoker("method_62963")
    class_846.class_851 ap$getRenderSection(long sectionKey);
}
