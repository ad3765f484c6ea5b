/*
 * Runs ExperimentValidator.main on files and folders under the test resources and inspects what it
 * prints: OK or FAILED for each file, each error and warning message with its numbers, folder
 * scanning and the decimal places property. The last test calls Experiment.parse directly to check
 * that a schema fault is reported with its line.
 */
package brabelia.experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.bind.JAXBException;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class ExperimentValidatorTest {

	/**
	 * The path is relative, so these tests must run from the project root.
	 */
	private static final String DATA = "src/test/resources/";

	/**
	 * Captures everything main prints by swapping System.out for a UTF-8 buffer; the finally
	 * restores the real stream even when main throws, so later tests do not write into a stale
	 * buffer.
	 */
	private static String run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ExperimentValidator.main(args);
		} finally {
			System.setOut(original);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void consistentExperimentPrintsOk() throws Exception {
		String out = run(DATA + "experiments/ok.xml");
		assertTrue(out, out.contains("ok.xml'...OK"));
		assertFalse(out, out.contains("warnings"));
	}

	@Test
	public void folderChecksEachXmlDirectlyInIt() throws Exception {
		String out = run(DATA + "experiments");
		assertTrue(out, out.contains("Processing folder"));
		assertTrue(out, out.contains("Checking 'experiments/ok.xml'...OK"));
		assertTrue(out, out.contains("Checking 'experiments/inconsistent.xml'...FAILED!"));
		// Counting the pieces left by the split shows that exactly three files were checked, and
		// notes.txt is never named.
		assertEquals(out, 3, out.split("Checking").length - 1);
		assertFalse(out, out.contains("notes.txt"));
	}

	@Test
	public void inconsistentExperimentReportsEachErrorAndWarning() throws Exception {
		String out = run(DATA + "experiments/inconsistent.xml");
		String[] expected = {
			"has the following errors:",
			"Trace nEval=\"150\": attribute maxNumberBS is greater than the number of available transmitters (6)",
			"Trace nEval=\"150\": attribute minCoverRate is greater than attribute maxCoverRate",
			"Trace nEval=\"150\": attribute maxCoverRate is greater than the maximum cover rate accounting all transmitters (47.000000000000000)",
			"Trace nEval=\"150\": attribute nSolutions differs from solution set size",
			"Solution nr. 1: The binary vector must have length 6 (current length = 7)",
			"Solution nr. 2: attribute numberBS  does not match the binary vector (should be = 2)",
			"Solution nr. 2: attribute coverRate does not match the computed cover rate (Found 16.000000000000000 instead of 17.000000000000000)",
			"Trace nEval=\"150\": attribute minNumberBS differs from solution set minimum number of BS",
			"Trace nEval=\"150\": attribute maxNumberBS differs from solution set maximum number of BS",
			"Trace nEval=\"150\": attribute minCoverRate differs from solution set minimum cover rate (Found 16.000000000000000 instead of 50.000000000000000)",
			"Trace nEval=\"150\": attribute maxCoverRate differs from solution set maximum cover rate (Found 16.000000000000000 instead of 48.000000000000000)",
			"Trace nEval=\"100\": attribute nEval is inferior to the previous one",
			"Trace nEval=\"100\": attribute executionTime is older than the previous trace",
			"Trace nEval=\"100\": attribute minNumberBS is greater than attribute maxNumberBS",
			"Trace nEval=\"100\": attribute minNumberBS differs from solution set minimum number of BS",
			"has the following warnings:",
			"the number of traces should be 3 (found 2)",
			"Trace nEval=\"150\": attribute checkpointPeriod is not a multiple of 100"
		};
		// Only presence is checked, not order; the numbers in the messages come from the resource
		// files and are printed with fifteen decimals.
		for (String message : expected) {
			assertTrue(message, out.contains(message));
		}
		// Only the second trace's own faults: nothing else is reported for it.
		assertEquals(out, 4, out.split("Trace nEval=\"100\"").length - 1);
	}

	@Test
	public void instanceMissingFromClasspathIsReported() throws Exception {
		// The instance named by this experiment cannot be found on the classpath, and this must be
		// reported as an invalid attribute, because an exception would make the test fail.
		String out = run(DATA + "missing-instance.xml");
		assertTrue(out, out.contains("FAILED!"));
		assertTrue(out, out.contains("Attribute instanceFileDefinition is invalid"));
	}

	@Test
	public void decimalPlacesPropertySetsTheTolerance() throws Exception {
		String file = DATA + "rounding.xml";
		// With the default tolerance the file fails; setting the property to 3 makes the same
		// values pass, and clearing it in the finally restores the default for other tests.
		assertTrue(run(file).contains("FAILED!"));
		System.setProperty("brabelia.decimal.places", "3");
		try {
			String out = run(file);
			assertTrue(out, out.contains("rounding.xml'...OK"));
		} finally {
			System.clearProperty("brabelia.decimal.places");
		}
	}

	@Test
	public void schemaBreakingFileGivesTheLineOfTheFault() throws Exception {
		try {
			Experiment.parse(DATA + "broken.xml");
			fail("the schema was not applied");
		} catch (JAXBException e) {
			assertTrue(e.getCause() instanceof SAXParseException);
			// The schema fault comes wrapped in the JAXBException as a SAXParseException, whose
			// line number points at the offending line of broken.xml.
			assertEquals(6, ((SAXParseException) e.getCause()).getLineNumber());
		}
	}
}
