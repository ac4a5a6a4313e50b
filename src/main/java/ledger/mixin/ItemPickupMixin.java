/*
 * Logs how many items a player took from a class_1542 entity in one playerTouch call. HEAD stores
 * a stack snapshot and position in the unique fields, and TAIL compares them with what remains. A
 * positive difference goes to onItemPickup.
 */
package ledger.mixin;

import ledger.events.LedgerEventHandler;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public class ItemPickupMixin {
    @Unique private class_1799 ledger$before = class_1799.field_8037;
    @Unique private class_2338 ledger$pos;

    @Inject(method = "playerTouch", at = @At("HEAD"))
    private void ledger$onTouchHead(class_1657 player, CallbackInfo ci) {
        class_1542 self = (class_1542) (Object) this;
        // When field_9236 is set, no snapshot is taken and ledger$before keeps its previous value.
        if (self.method_37908().field_9236) return;
        this.ledger$before = self.method_6983().method_7972();
        this.ledger$pos = self.method_24515();
    }

    @Inject(method = "playerTouch", at = @At("TAIL"))
    private void ledger$onTouchTail(class_1657 player, CallbackInfo ci) {
        if (this.ledger$before.method_7960()) return;
        class_1542 self = (class_1542) (Object) this;
        class_1799 picked = this.ledger$before;
        // Reset before the checks below, so an early return still leaves no snapshot for a later
        // call.
        this.ledger$before = class_1799.field_8037;
        // Picked-up amount is the snapshot count minus what is left on the ground
        int remaining = self.method_31481() ? 0 : self.method_6983().method_7947();
        int count = picked.method_7947() - remaining;
        // Zero or negative means nothing was taken, so no event fires.
        if (count <= 0) return;
        // The snapshot stack is reused as the reported stack, with its count set to the amount
        // taken.
        picked.method_7939(count);
        LedgerEventHandler.onItemPickup(player, picked, this.ledger$pos);
    }
}
