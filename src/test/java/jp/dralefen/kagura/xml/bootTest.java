/*
 * Feeds boot.main a four-line script on standard input and checks everything it prints to standard
 * output, with the real streams swapped out for the run and put back afterwards.
 */
package jp.dralefen.kagura.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start: boot runs script lines from standard input against the xml unit.
 */
public class bootTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startLoadsAFileAndPrintsWhatEachLineReturns() throws Exception
    {
        File file = folder.newFile("books.xml");
        Files.write(file.toPath(), "<library><book><title>It's</title></book></library>".getBytes(StandardCharsets.UTF_8));
        // Backslashes in the path are doubled so that a Windows path survives the backslash
        // escapes inside the quoted script argument.
        String script = "jp.xml.load('" + file.getPath().replace("\\", "\\\\") + "');\n"
                      + "jp.xml.cn('book');\n"
                      + "jp.xml.nothing();\n"
                      + "jp.xml.getText('title');\n";
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            System.setIn(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
            // UTF-8 matters here because the expected header line holds Japanese text.
            System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
            boot.main(new String[0]);
        }
        finally
        {
            // Restoring the streams in finally stops a failing run from leaving later tests on the
            // swapped streams.
            System.setIn(in);
            System.setOut(out);
        }
        // The load and cn lines add nothing to the expected output. The getText line first pushes
        // its script line, with the quote escaped, and then its value is printed. The unknown
        // nothing() reports on standard error, which is not captured here.
        assertEquals("XML汎用IO 1.0.9\n"
                     + "jp.xml.setString('Text_','title:It\\'s');\n"
                     + "It's\n",
                     bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }
}
