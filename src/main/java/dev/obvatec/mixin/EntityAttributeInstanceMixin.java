/*
 * Intercepts EntityAttributeInstance.addModifier so that adding a modifier whose UUID is already
 * present logs a warning with the current stack trace and cancels the call. Two injections make
 * the same check: one at the method head reads the shadowed idToModifiers map directly, and the
 * other inspects the captured result of putIfAbsent. Both build the trace the same way and write
 * through the mod's shared LOGGER.
 */
package dev.obvatec.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.obvatec.DontCareIfModifiersIsAlreadyAppliedToAttribute;

import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.attribute.EntityAttributeInstance;
import net.minecraft.entity.attribute.EntityAttributeModifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Mixin applies these members to EntityAttributeInstance, so idToModifiers is that class's own
 * map.
 */
@Mixin(EntityAttributeInstance.class)
public class EntityAttributeInstanceMixin {

    @Shadow @Final private Map<UUID, EntityAttributeModifier> idToModifiers; // modifiers keyed by their UUID

    /**
     * Runs before any of addModifier's body, so cancelling here skips the target's code, including
     * its putIfAbsent, for a duplicate id.
     */
    @Inject(method = "addModifier", at = @At("HEAD"), cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD)
    private void addModifierExceptionCatcher(EntityAttributeModifier modifier, CallbackInfo ci) {
        EntityAttributeModifier existingModifier = idToModifiers.get(modifier.getId());

        // A null lookup means the id is new, and returning without cancelling lets addModifier
        // proceed normally.
        if(existingModifier == null) {
            return;
        }

        // The trace starts with Thread.getStackTrace and this handler, followed by the callers of
        // addModifier.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stack : stackTrace) {
            // Each frame goes on its own indented line, so two frames A and B give "\n  A\n  B".
            stringBuilder.append("\n  ").append(stack.toString());
        }

        // Log the duplicate and skip the original add instead of letting it throw
        DontCareIfModifiersIsAlreadyAppliedToAttribute.LOGGER.warn(
                "Modifier is already applied on this attribute!\nTried to apply {}, but {} already exists!\nignoring this error for now, however an entity in this world may appear broken!\nStack Trace:\n{}\n",
                modifier, existingModifier, stringBuilder
                );
        ci.cancel();
    }

    /**
     * Runs right after addModifier stores what putIfAbsent returned, so cancelling skips only the rest of
     * addModifier. FAILHARD makes the mixin fail to apply if local capture fails.
     */
    @Inject(method = "addModifier",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/Map;putIfAbsent(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
                    shift = At.Shift.BY, by = 3),
            cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD)
    private void addModifierExceptionCatcher(EntityAttributeModifier modifier, CallbackInfo ci,
                                             @Local(ordinal = 1) EntityAttributeModifier existingModifier) {
        // Ordinal 1 is the second EntityAttributeModifier local in addModifier, and a non-null
        // value means the map already held a modifier under this id.
        if (existingModifier != null) {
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
            // Cancelling skips whatever addModifier would do after receiving the putIfAbsent
            // result.
            ci.cancel();
        }
    }
}
