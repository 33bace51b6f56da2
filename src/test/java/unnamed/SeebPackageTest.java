/*
 * Builds a small .seeb zip in a temporary folder, unpacks it with SeebUnpacker and loads its NCX
 * with Catalog, then checks the chapters and character offsets the catalog derives. A navPoint
 * nested in another becomes a further segment of the outer chapter, so the three navPoints give
 * two chapters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the older reader's pages rest on: a .seeb package unpacks beside itself, and its NCX
 * catalog gives each chapter its segment files, where each starts and how long it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeebPackageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void packageUnpacksBesideItselfAndItsCatalogCountsTheCharactersOfEachSegment() throws Exception
	{
		File seeb = folder.newFile("book.seeb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(seeb));
		// Pairs of entry name and content; the nested c1b points at a2.html, making it chapter
		// one's second segment.
		String[] entries = {
				"META-INF/book.ncx", "<ncx><docTitle><text> 山居 </text></docTitle><navMap>"
						+ "<navPoint id=\"c1\"><navLabel><text>第1章</text></navLabel><content src=\"../OEBPS/Text/a.html#top\"/>"
						+ "<navPoint id=\"c1b\"><navLabel><text>第1章</text></navLabel><content src=\"../OEBPS/Text/a2.html\"/></navPoint></navPoint>"
						+ "<navPoint id=\"c2\"><navLabel><text>第2章</text></navLabel><content src=\"../OEBPS/Text/b.html\"/></navPoint>"
						+ "</navMap></ncx>",
				"OEBPS/Text/a.html", "<html><body><h1>第1章</h1>\n<p>　　甲<b>乙</b>&amp;丙</p></body></html>",
				"OEBPS/Text/a2.html", "<p>丁戊</p>",
				"OEBPS/Text/b.html", "<h1>第2章</h1>" };
		for (int i = 0; i < entries.length; i += 2)
		{
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		zip.close();

		// Unpack answers 1 and writes the entries into a folder named book beside book.seeb, where
		// the catalog is read from.
		assertEquals(1, new SeebUnpacker().unpack(seeb.getPath()));
		Catalog catalog = new Catalog();
		catalog.load(new File(folder.getRoot(), "book/META-INF/book.ncx").getPath());
		assertEquals("山居", catalog.name);
		assertEquals("/OEBPS/Text/a.html", catalog.contentRoot);
		Chapter first = catalog.chapters.get(0);
		Chapter second = catalog.chapters.get(1);
		assertEquals(2, catalog.chapters.size());
		assertSame(second, first.next);
		assertSame(first, second.prev);
		assertEquals(2, first.segmentCount);
		assertEquals("/Text/a2.html", first.segments.get(1).path);
		// Segment starts are character offsets within the chapter: a.html counts 7 characters, so
		// a2.html starts at 7 and its 2 bring the chapter to 9.
		assertEquals(7, first.segments.get(1).start);
		assertEquals(9, first.length);
		// The segment holding an offset: 6 is still a.html, 7 begins a2.html, and 100, past the
		// end, falls to the last segment.
		assertSame(first.segments.get(0), catalog.findSegment("c1", 6));
		assertSame(first.segments.get(1), catalog.findSegment("c1", 7));
		assertSame(first.segments.get(1), catalog.findSegment("c1", 100));
		assertEquals(1, catalog.indexOfSegment(first, "/Text/a2.html"));
		// Chapters count from 1 here: 2 gives the second of two, 3 gives null.
		assertSame(second, catalog.getChapterAt(2));
		assertNull(catalog.getChapterAt(3));
		assertEquals(0, catalog.getChapterNumber("c1b"));
		assertTrue(catalog.isLatestChapter("c2"));

		// A path with no file behind it answers 0.
		assertEquals(0, new SeebUnpacker().unpack(new File(folder.getRoot(), "missing.seeb").getPath()));
	}
}
