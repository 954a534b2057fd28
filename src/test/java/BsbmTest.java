/*
 * Runs the two bsbm programs and a core query against the bsbm mapping, checking what they print
 * or log and, for the demo, the row it changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.nordatia.Resource;
import org.nordatia.Samples;
import org.nordatia.Triple;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.core.TestDriverQuery;
import org.nordatia.r3m.parser.Mapping;

/**
 * The two programs that read bsbm.ttl, and a foreign-key object, against the bsbm sample rows.
 */
public class BsbmTest {

	private static final String INSTANCES = "http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/";
	private static final String VOCABULARY = "http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/vocabulary/";

	@Test
	public void demoReplacesTheNumericPropertyOfProduct1() throws Exception {
		// Reloads the sample rows so the demo finds the numeric property at 42 before replacing
		// it.
		Mapping mapping = Samples.fresh("bsbm.ttl");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output with autoflush; the finally block restores it even if the demo
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			JenaInterfaceDemo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains(VOCABULARY + "productFeature, " + INSTANCES + "ProductFeature1]"));
		assertTrue(text.contains(VOCABULARY + "productFeature, " + INSTANCES + "ProductFeature2]"));
		assertTrue(text.contains(VOCABULARY + "producer, " + INSTANCES + "Producer1]"));
		assertTrue(text.contains("Removing triple (bi:Product1, bv:productPropertyNumeric1, 42)"));
		// The new value must be the last triple printed, followed by done! and the platform line
		// separator.
		assertTrue(text.endsWith("productPropertyNumeric1, \"500\"]" + System.lineSeparator() + "done!" + System.lineSeparator()));
		// Checks the stored value through a separate connection, not through the mapping.
		assertEquals(Arrays.asList("500"), Samples.rows(mapping, "SELECT propertyNum1 FROM product WHERE nr = ?", 1));
	}

	@Test
	public void driverLogsEveryReviewerName() throws Exception {
		// The appender is attached before main runs, as it only sees messages written after that.
		StringWriter log = Samples.captureLog(TestDriverQuery.class.getName());
		TestDriverQuery.main(new String[0]);
		assertTrue(log.toString().contains("1(" + INSTANCES + "Reviewer1,http://xmlns.com/foaf/0.1/name,Ann Reviewer)"));
		assertTrue(log.toString().contains("3(" + INSTANCES + "Reviewer3,http://xmlns.com/foaf/0.1/name,Cora Reviewer)"));
		// No entry numbered 4 may be logged.
		assertEquals(-1, log.toString().indexOf("4("));
	}

	@Test
	public void foreignKeyObjectMatches() throws Exception {
		// The object is a Resource, and AbstractTerm equality tells classes apart, so a Literal
		// with the same text would not match.
		Triple producer = Samples.triple(INSTANCES + "Product1", VOCABULARY + "producer", new Resource(INSTANCES + "Producer1"));
		NordaTiaCore core = new NordaTiaCore(Samples.parse("bsbm.ttl"));
		assertEquals(Collections.singleton(producer), Samples.drain(core.query(null, producer)));
	}
}
