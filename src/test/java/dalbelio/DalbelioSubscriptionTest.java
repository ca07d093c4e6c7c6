package dalbelio;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sib.SIB;

public class DalbelioSubscriptionTest {

	@Test
	public void eventsMatchEveryExpectedResult() throws Exception {
		// KP_Console.properties names 127.0.0.1:10010 and space X
		SIB sib = new SIB(10010, "X");
		sib.start();
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			new dalbelio_subscription().run();
		} finally {
			System.setOut(console);
			sib.close();
		}
		String report = out.toString();
		assertTrue(report, report.contains("#  TOTAL TEST: 4\n#      PASSED: 4\n#      FAILED: 0\n"));
		assertTrue(report, !report.contains("Expected but not found"));
		assertTrue(report, report.contains("Leave confirmed:YES"));
	}
}
