/*
 * Runs the dalbelio_subscription console against a SIB in this JVM on port 10010 and checks its
 * report: four tests pass, no expected result is missing, and the leave is confirmed.
 */
package dalbelio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sib.SIB;

public class DalbelioSubscriptionTest {

	@Test
	public void eventsMatchEveryExpectedResult() throws Exception {
		// KP_Console.properties names 127.0.0.1:10010 and space X
		SIB sib = new SIB(10010, "X");
		sib.start();
		String report;
		try {
			report = DalbelioQueryTest.run(new dalbelio_subscription());
		} finally {
			// The SIB is closed before the assertions, so a failed assertion still frees port
			// 10010.
			sib.close();
		}
		assertTrue(report, report.contains("#  TOTAL TEST: 4\n#      PASSED: 4\n#      FAILED: 0\n"));
		assertTrue(report, !report.contains("Expected but not found"));
		assertTrue(report, report.contains("Leave confirmed:YES"));
	}
}
