/*
 * Checks that ProcFile reads a zero-length file as an empty string in content, using a temporary
 * file deleted at exit.
 */
package com.norlavex.manager.processes.models;

import static org.junit.Assert.*;
import java.io.*;
import org.junit.*;

/** The process list's /proc reader. */
public class ProcFileTest {

    @Test
    public void anEmptyFileReadsAsEmpty() throws Exception {
        File empty = File.createTempFile("cmdline", "");
        empty.deleteOnExit();
        assertEquals("", new ProcFile(empty.getPath()).content);
    }
}
