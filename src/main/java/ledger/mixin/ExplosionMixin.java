/*
 * Reports each call of finalizeExplosion to LedgerEventHandler, passing the shadowed class_1937
 * field and the instance itself.
 */
package ledger.mixin;

import ledger.events.LedgerEventHandler;

import net.minecraft.class_1927;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public class ExplosionMixin {
    /**
     * Shadow binds this to the target class's existing final field instead of declaring a new one.
     */
    @Shadow @Final private class_1937 field_9187;

    /**
     * At HEAD, the handler sees the state before the method's own body runs, for either
     * spawnParticles value.
     */
    @Inject(method = "finalizeExplosion", at = @At("HEAD"))
    private void ledger$onExplode(boolean spawnParticles, CallbackInfo ci) {
        LedgerEventHandler.onExplosion(this.field_9187, (class_1927) (Object) this);
    }
}
