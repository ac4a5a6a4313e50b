/*
 * Exposes the container1 and container2 fields of class_1258 as generated getters so other code
 * can read each one.
 */
package ledger.mixin;

import net.minecraft.class_1258;
import net.minecraft.class_1263;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1258.class)
public interface CompoundContainerAccessor {
    @Accessor("container1")
    class_1263 ledger$getContainer1();

    @Accessor("container2")
    class_1263 ledger$getContainer2();
}
