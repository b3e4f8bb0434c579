/*
 * Writes a filter definition as XML to a temporary file, loads it through the FilterScanFactory
 * instance and runs process on one scanned string, then reads each prompt's value in file order.
 * The first test covers all three cut formats: fixed (start and length), delimited (field index)
 * and variable (between start and end characters). The second shows that a prompt whose format is
 * not an exact match is dropped, which shifts the indexes of the prompts after it.
 */
package com.ralrotia.activator.client.android.filteredscan;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fixedDelimitedAndVariableFieldsAreCutFromTheScan() throws Exception {
        File filter = folder.newFile("filter.xml");
        Files.write(filter.toPath(), ("<Prompts>"
                + "<Prompt type=\"7\" tag=\"{ID}\" format=\"fixed\" start=\"0\" length=\"4\"/>"
                + "<Prompt type=\"8\" tag=\"{LAST}\" format=\"delimited\" delimiter=\"*44\" delimiterIndex=\"1\"/>"
                + "<Prompt type=\"9\" tag=\"{CITY}\" format=\"variable\" startChar=\"[\" startCharIndex=\"1\" endChar=\"]\" endCharIndex=\"1\"/>"
                + "</Prompts>").getBytes(StandardCharsets.UTF_8));

        FilterScanner scanner = FilterScanFactory.getInstance().getFilterScanner(filter.getPath());
        // Fixed start 0, length 4 gives "A123"; field 1 after the first split gives "Smith"; the
        // text between "[" and "]" gives "Tampa".
        scanner.process("A123,Smith,[Tampa]");

        assertEquals("A123", scanner.getPrompts().get(0).getValue());
        assertEquals("Smith", scanner.getPrompts().get(1).getValue());
        assertEquals("Tampa", scanner.getPrompts().get(2).getValue());
    }

    @Test
    public void promptWithUnknownFormatIsLeftOut() throws Exception {
        // Each test gets a new TemporaryFolder, so creating "filter.xml" again does not clash with
        // the other test's file.
        File filter = folder.newFile("filter.xml");
        Files.write(filter.toPath(), ("<Prompts>"
                + "<Prompt type=\"7\" tag=\"{ID}\" format=\"Fixed\" start=\"0\" length=\"4\"/>"
                + "<Prompt type=\"8\" tag=\"{LAST}\" format=\"delimited\" delimiter=\"*44\" delimiterIndex=\"1\"/>"
                + "</Prompts>").getBytes(StandardCharsets.UTF_8));

        FilterScanner scanner = FilterScanFactory.getInstance().getFilterScanner(filter.getPath());
        scanner.process("A123,Smith");

        // Only the delimited prompt remains, so it moves to index 0.
        assertEquals(1, scanner.getPrompts().size());
        assertEquals("Smith", scanner.getPrompts().get(0).getValue());
    }
}
