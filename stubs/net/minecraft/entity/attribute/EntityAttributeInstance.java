package net.minecraft.entity.attribute;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Minecraft's attribute instance: it throws when a modifier's id is already applied. */
public class EntityAttributeInstance {
    private final Map<UUID, EntityAttributeModifier> idToModifiers = new HashMap<>();

    /**
     * Unlike Minecraft's, this skips per-operation sets and the update callback.
     */
    public void addModifier(EntityAttributeModifier modifier) {
        EntityAttributeModifier existing = idToModifiers.putIfAbsent(modifier.getId(), modifier);
        if (existing != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public EntityAttributeModifier getModifier(UUID id) {
        return idToModifiers.get(id);
    }
}
