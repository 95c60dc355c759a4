/*
 * Swaps System.out for an in-memory stream while JavaTest.main runs, then checks the printed text
 * is the double value of sin(π).
 */
package com.android.hiparker.lierda_light;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class JavaTestTest {
    @Test
    public void mainPrintsSineOfPi() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so println output reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            JavaTest.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main does not leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        assertEquals("1.2246467991473532E-16", printed.toString().trim());
    }
}
