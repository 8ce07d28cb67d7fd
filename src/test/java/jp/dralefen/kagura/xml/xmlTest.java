package jp.dralefen.kagura.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the xml unit, one test each, through xml as the start creates it.
 */
public class xmlTest
{

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private PrintStream oldErr;
    private xml unit;

    @Before
    public void setUp()
    {
        oldOut = System.out;
        oldErr = System.err;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        unit = new xml();
    }

    @After
    public void tearDown()
    {
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    /** library with two books and a shelf holding a third */
    private String books() throws Exception
    {
        File file = folder.newFile();
        Files.write(file.toPath(), ("<library><book id=\"1\"><title>Kokoro</title></book>"
                    + "<book id=\"2\"><title>Sanshiro</title></book>"
                    + "<shelf><book id=\"3\"><title>Mon</title></book></shelf></library>")
                    .getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String lines(ByteArrayOutputStream bytes)
    {
        return bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    public void loadReadsAFileAndAMissingFileOrAFolderChangesNothing() throws Exception
    {
        unit.load(books());
        unit.cn("book");
        unit.load(new File(folder.getRoot(), "missing.xml").getPath());
        unit.load(folder.getRoot().getPath());
        assertEquals("//book", unit.path());
        assertEquals("Kokoro", unit.getText("title"));
    }

    @Test
    public void newXmlStartsAtTheRootAndWritesGoToTheNewNodeUntilCn()
    {
        unit.newXml("doc");
        assertEquals("/", unit.path());
        unit.newNode("a");
        unit.setText("one");
        unit.newNode("a");
        unit.setAttribute("n", "2");
        unit.cn("a");
        assertEquals("//a", unit.path());
        assertEquals("one", unit.getText());
        unit.setNext();
        assertEquals("2", unit.getAttribute("n"));
        unit.cn("..");
        assertEquals("/", unit.path());
        unit.setAttribute("top", "y");
        assertEquals("y", unit.getAttribute("top"));
        assertEquals("", unit.getAttribute("n"));
    }

    @Test
    public void saveWritesTheDocumentThatLoadReadsBack() throws Exception
    {
        unit.load(books());
        unit.cn("book");
        unit.setAttribute("read", "yes");
        String strFile = new File(folder.getRoot(), "saved.xml").getPath();
        unit.save(strFile);
        xml other = new xml();
        other.load(strFile);
        other.cn("book");
        assertEquals("yes", other.getAttribute("read"));
        assertEquals("Kokoro", other.getText("title"));
    }

    @Test
    public void cnMovesByNameFromTheRootUpAndBack() throws Exception
    {
        unit.load(books());
        unit.cn("book");
        unit.cn("..");
        assertEquals("/", unit.path());
        unit.cn("/shelf/book");
        assertEquals("//shelf/book", unit.path());
        assertEquals("3", unit.getAttribute("id"));
        unit.cn("..");
        unit.cn("nothing");
        assertEquals("//shelf", unit.path());
        unit.cn("//");
        assertEquals("/", unit.path());
    }

    @Test
    public void siblingsStopAtTheEndsAndTheIndexIsReadBackPerPath() throws Exception
    {
        unit.load(books());
        unit.cn("book");
        assertEquals(2, unit.size());
        unit.setPrev();
        assertEquals("1", unit.getAttribute("id"));
        unit.setNext();
        unit.setNext();
        assertEquals("2", unit.getAttribute("id"));
        unit.cn("//");
        unit.cn("book");
        assertEquals("Sanshiro", unit.getText("title"));
    }

    @Test
    public void readsGiveTextAttributesAndChildren() throws Exception
    {
        unit.load(books());
        assertNull(unit.getText("title"));
        assertEquals(Arrays.asList("book", "shelf"), unit.getChild());
        assertEquals(3, unit.getChildNodeSize("title"));
        unit.cn("book");
        assertNull(unit.getText());
        assertEquals("Kokoro", unit.getText("title"));
        assertNull(unit.getText("nothing"));
        assertEquals("", unit.getAttribute("nothing"));
    }

    @Test
    public void domioReadsSiblingsByIndexAndAddsChildren() throws Exception
    {
        domio io = new domio();
        io.load(books());
        io.cn("book");
        assertEquals("Sanshiro", io.getText("title", 1));
        assertNull(io.getText("title", 2));
        assertEquals("2", io.getAttribute(1, "id"));
        io.createChildElement("note");
        io.newNode("shelf");
        io.createChildElement("book");
        assertEquals(Arrays.asList("title", "note", "shelf"), io.getChild());
        io.cn("shelf/book");
        assertEquals("//book/shelf/book", io.path());
    }

    @Test
    public void removalsTakeAttributesAndChildrenAndAreLogged()
    {
        unit.newXml("doc");
        for(String strText : new String[] {"0", "1", "2"})
        {
            unit.newNode("a");
            unit.setText(strText);
        }
        unit.newNode("b");
        unit.setAttribute("k", "v");
        unit.removeChildNode("a", 1);
        unit.cn("a");
        unit.setNext();
        assertEquals("2", unit.getText());
        unit.cn("..");
        unit.removeChildNode("a");
        assertEquals(Arrays.asList("b"), unit.getChild());
        unit.cn("b");
        unit.removeAttribute("k");
        assertEquals("", unit.getAttribute("k"));
        assertEquals("[D] 項目a(1)を一列削除しました。\n[D] 項目aを一列削除しました。\n", lines(err));
    }

    @Test
    public void eachSetGivesBackItsOwnDocument() throws Exception
    {
        String strBooks = books();
        unit.chengeXml("a");
        unit.load(strBooks);
        unit.chengeXml("b");
        unit.load(strBooks, "lib");
        unit.newXml("doc");
        unit.chengeXml("a");
        unit.cn("book");
        assertEquals("Kokoro", unit.getText("title"));
        unit.chengeXml("doc");
        assertEquals(0, unit.getChild().size());
        unit.chengeXml("lib");
        assertEquals(2, unit.getChild().size());
    }

    @Test
    public void readsArePushedBackToTheScriptWithMyJpPath() throws Exception
    {
        unit.load(books());
        unit.path();
        unit.getUnitDetail().setString("MyJpPath", "xml");
        unit.chengeXml("s");
        unit.load(books());
        unit.getChild();
        unit.getChildNodeSize("book");
        unit.cn("book");
        unit.size();
        unit.getText("title");
        unit.getAttribute("id");
        unit.setText("a'\\\n");
        unit.getText();
        unit.path();
        assertEquals("jp.xml.setString('Child_s','/:book');\n"
                     + "jp.xml.setString('Child_s','/:shelf');\n"
                     + "jp.xml.setString('ChildNodeSize_s','/&book:3');\n"
                     + "jp.xml.setString('Size_s','//book:2');\n"
                     + "jp.xml.setString('Text_s','title:Kokoro');\n"
                     + "jp.xml.setString('Attribute_s','//book&id:1');\n"
                     + "jp.xml.setString('Text_s','//book:a\\'\\\\\\u000a');\n"
                     + "jp.xml.setString('Path_s','://book');\n", lines(out));
    }
}
