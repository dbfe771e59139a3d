package dev.obvatec.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.obvatec.DontCareIfModifiersIsAlreadyAppliedToAttribute;

import net.minecraft.entity.attribute.EntityAttributeInstance;
import net.minecraft.entity.attribute.EntityAttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(EntityAttributeInstance.class)
public class EntityAttributeInstanceMixin {

    /**
     * Runs right after addModifier calls putIfAbsent, so cancelling skips only the rest of
     * addModifier. FAILHARD makes the mixin fail to apply if local capture fails.
     */
    @Inject(method = "addModifier",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/Map;putIfAbsent(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
                    shift = At.Shift.AFTER),
            cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD)
    private void addModifierExceptionCatcher(EntityAttributeModifier modifier, CallbackInfo ci,
                                             @Local(ordinal = 0, argsOnly = true) EntityAttributeModifier existingModifier) {
        if (existingModifier != null) {
            // No exception exists here, so the current thread's stack is captured to show who
            // added the modifier. The first frames are getStackTrace and this handler.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();

            for (StackTraceElement stack : stackTrace) {
                stringBuilder.append("\n  ").append(stack.toString());
            }

            DontCareIfModifiersIsAlreadyAppliedToAttribute.LOGGER.warn("""
                       Modifier is already applied on this attribute!
                       Tried to apply {}, but {} already exists!
                       ignoring this error for now, however an entity in this world may appear broken!
                       Stack Trace:
                       {}
                    """, modifier, existingModifier, stringBuilder);
            // Returns from addModifier early, so the caller sees a normal return.
            ci.cancel();
        }
    }
}
