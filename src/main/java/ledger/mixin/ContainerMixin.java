/*
 * Hooks two methods of class_3222 so LedgerEventHandler hears when a menu opens or closes for that
 * instance. The open hook runs after openMenu returns, and the close hook runs at the start of
 * doCloseContainer.
 */
package ledger.mixin;

import java.util.OptionalInt;

import ledger.events.LedgerEventHandler;

import net.minecraft.class_3222;
import net.minecraft.class_3908;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class ContainerMixin {

    @Inject(method = "openMenu", at = @At("RETURN"))
    private void ledger$onOpen(class_3908 provider, CallbackInfoReturnable<OptionalInt> cir) {
        // Only an OptionalInt that holds a value counts as an open, so an empty result from
        // openMenu sends no event.
        if (cir.getReturnValue().isPresent()) {
            LedgerEventHandler.onContainerOpen((class_3222) (Object) this);
        }
    }

    /**
     * At HEAD, the handler runs before any of doCloseContainer's own logic.
     */
    @Inject(method = "doCloseContainer", at = @At("HEAD"))
    private void ledger$onClose(CallbackInfo ci) {
        LedgerEventHandler.onContainerClose((class_3222) (Object) this);
    }
}
