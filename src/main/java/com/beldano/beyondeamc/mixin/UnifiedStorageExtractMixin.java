/*
 * Lets EmcService replace the result of UnifiedStorage's extract, after the original extract has
 * run. If it returns a non-null KeyAmount, the caller gets that instead of the original result.
 */
package com.beldano.beyondeamc.mixin;

import com.beldano.beyondeamc.emc.EmcService;
import com.wintercogs.beyonddimensions.api.dimensionnet.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.IStackKey;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(UnifiedStorage.class)
public class UnifiedStorageExtractMixin {

    @Inject(method = "extract(Lcom/wintercogs/beyonddimensions/api/storage/key/IStackKey;JZZ)Lcom/wintercogs/beyonddimensions/api/storage/key/KeyAmount;",
            at = @At("TAIL"), cancellable = true, remap = false)
    private void beyondeamc$mintVirtualOnExtract(IStackKey<?> key, long amount, boolean simulate, boolean fuzzy, CallbackInfoReturnable<KeyAmount> cir) {
        // The cast through Object is needed because the mixin class is not a UnifiedStorage
        // subtype at compile time. The original result and the simulate flag are passed along.
        KeyAmount minted = EmcService.mintOnExtract((UnifiedStorage) (Object) this, key, amount, simulate, cir.getReturnValue());
        // A null result keeps the original return value.
        if (minted != null) {
            cir.setReturnValue(minted);
        }
    }
}
