/*
 * Runs the launcher with the arguments speed, health, speed while capturing standard output and
 * error, then checks that the repeated id left the first modifier stored and was reported exactly
 * once on error output.
 */
package dev.obvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DuplicateModifierTest {

    @Test
    public void duplicateModifierIsLoggedAndTheExistingOneKept() throws Exception {
        // The originals are restored in finally, so a main that throws cannot leave later tests
        // writing into these buffers.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream(), logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(logged, true));
        try {
            Launcher.main(new String[] {"speed", "health", "speed"});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String[] lines = printed.toString().split("\n");
        assertEquals(3, lines.length);
        // The amount is the argument index, so amount=0.0 shows that the speed modifier from index
        // 0 is still the stored one.
        assertTrue(lines[2], lines[2].startsWith("speed -> AttributeModifier{amount=0.0, name='speed'"));
        String log = logged.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences even when the message ends the log.
        assertEquals(log, 1, log.split("Modifier is already applied on this attribute!", -1).length - 1);
        assertTrue(log, log.contains("Tried to apply AttributeModifier{amount=2.0, name='speed'"));
    }
}
