package net.minecraft.entity.attribute;

import java.util.UUID;

/** Stand-in for Minecraft's attribute modifier: an id, a name and an amount. */
public class EntityAttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;

    /**
     * Unlike Minecraft's, takes no operation.
     */
    public EntityAttributeModifier(UUID id, String name, double amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + amount + ", name='" + name + "', id=" + id + "}";
    }
}
