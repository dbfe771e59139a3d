package dev.obvatec.mixin;

import dev.obvatec.DontCareIfModifiersIsAlreadyAppliedToAttribute;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1322;
import net.minecraft.class_1324;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_1324.class)
public class EntityAttributeInstanceMixin {

    @Shadow @Final private Map<UUID, class_1322> field_23702; // modifiers keyed by their UUID

    @Inject(method = "addModifier", at = @At("HEAD"), cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD)
    private void addModifierExceptionCatcher(class_1322 modifier, CallbackInfo ci) {
        // Lookup is by the new modifier's UUID, so only a UUID collision counts as a duplicate,
        // whatever the amount or operation.
        class_1322 existingModifier = field_23702.get(modifier.method_6189());

        if(existingModifier == null) {
            // No duplicate: fall through and let the original method add the modifier normally.
            return;
        }

        // Full stack of the current thread, one frame per indented line, so the log shows which
        // caller re-applied the modifier.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stack : stackTrace) {
            stringBuilder.append("\n  ").append(stack.toString());
        }

        // Log the duplicate and skip the original add instead of letting it throw
        DontCareIfModifiersIsAlreadyAppliedToAttribute.LOGGER.warn(
                "Modifier is already applied on this attribute!\nTried to apply {}, but {} already exists!\nignoring this error for now, however an entity in this world may appear broken!\nStack Trace:\n{}\n",
                modifier, existingModifier, stringBuilder
                );
        // Cancelling at HEAD means the original addModifier body never runs, so the existing
        // modifier stays and the new one is dropped.
        ci.cancel();
    }
}
