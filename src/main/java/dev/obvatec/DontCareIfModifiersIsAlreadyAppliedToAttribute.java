/*
 * Serves as the Fabric mod entry point, whose startup does no work, and holds one shared logger.
 */
package dev.obvatec;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DontCareIfModifiersIsAlreadyAppliedToAttribute implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("dont-care-if-modifiers-is-already-applied-to-attribute");

    /**
     * Fabric calls this at mod load; it registers nothing.
     */
    @Override
    public void onInitialize() {
    }
}
