/*
 * Runs the dalbelio_query console against a SIB started in this JVM on port 10010 and checks what
 * it prints. run() swaps System.out for the shared static buffer printed. awaitEvents polls that
 * same buffer, so it only works while a run() call is capturing. The second test drives
 * dalbelio_query as the event handler of a subscription: it inserts a triple, then updates it, and
 * checks the new and obsolete lists that the handler prints. The third test starts no SIB and
 * checks that the console stops after the failed join.
 */
package dalbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sib.SIB;
import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;

public class DalbelioQueryTest {

	/** What the console has printed so far, while run() captures it. */
	static ByteArrayOutputStream printed;

	/** Runs a console on this thread, as its main does, and returns what it printed. */
	public static String run(Runnable console) {
		// System.out is restored in finally, so a console that throws cannot leave later tests
		// writing into this buffer.
		PrintStream stdout = System.out;
		printed = new ByteArrayOutputStream();
		// Autoflush is on, so awaitEvents can see text as soon as it is printed, even from the
		// subscription's reader thread.
		System.setOut(new PrintStream(printed, true));
		try {
			console.run();
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	public void reportsQueriesAndLeavesTheSIBEmpty() throws Exception {
		// KP_Console.properties names 127.0.0.1:10010 and space X
		SIB sib = new SIB(10010, "X");
		sib.start();
		try {
			String out = run(new dalbelio_query());
			assertTrue(out, out.contains("#  RDF TEST REPORT \n#  TOTAL TEST: 3\n#      PASSED: 3\n#      FAILED: 0\n"));
			assertTrue(out, out.contains("#  WQL TEST REPORT \n#  TOTAL TEST: 14\n#      PASSED: 13\n#      FAILED: 1\n"));
			// The NODE TYPES answer lists rdfs:Resource among the values, and the console counts
			// that query as its one failure.
			assertTrue(out, out.contains("#9) Query \"NODE TYPES\" confirmed:YES\n---WQL RET VALUES --------------------------\n"
					+ "Value:http://www.w3.org/2000/01/rdf-schema#Resource Type:uri\n------->FAIL"));
			assertTrue(out, out.contains("Remove confirmed:YES\nLeave confirmed:YES"));
			KPICore kp = new KPICore("127.0.0.1", 10010, "X");
			SSAP_XMLTools xmlTools = new SSAP_XMLTools(null, null, null);
			// Object type takes part in matching, so one all-null pattern for uri objects and one
			// for literal objects together cover every triple left in the space.
			assertEquals(0, xmlTools.getQueryTriple(kp.queryRDF(null, null, null, "URI", "URI")).size());
			assertEquals(0, xmlTools.getQueryTriple(kp.queryRDF(null, null, null, "URI", "literal")).size());
		} finally {
			sib.close();
		}
	}

	@Test
	public void eventHandlerPrintsNewAndObsoleteTriples() throws Exception {
		SIB sib = new SIB(10010, "X");
		sib.start();
		KPICore kp = new KPICore("127.0.0.1", 10010, "X");
		// The handler must be set before subscribeRDF, because the reader thread calls it for each
		// indication.
		kp.setEventHandler(new dalbelio_query());
		// The static field is set here because the handler is used without the console's own run.
		dalbelio_query.xmlTools = new SSAP_XMLTools(null, null, null);
		String out;
		try {
			out = run(() -> {
				kp.join();
				kp.subscribeRDF("a", "b", null, "URI");
				kp.insert("a", "b", "c", "URI", "URI");
				// Waits for the first indication before updating, so the two event reports come
				// out in order.
				awaitEvents(1);
				kp.update("a", "b", "d", "URI", "URI", "a", "b", "c", "URI", "URI");
				awaitEvents(2);
			});
		} finally {
			sib.close();
		}
		assertTrue(out, out.contains("New Triples List:\n                ->  S:[a] P:[b] O:[c] Otype:[uri]\n"
				+ "Obsolete Triples List:\nEMPTY LIST\n"));
		assertTrue(out, out.contains("New Triples List:\n                ->  S:[a] P:[b] O:[d] Otype:[uri]\n"
				+ "Obsolete Triples List:\n                ->  S:[a] P:[b] O:[c] Otype:[uri]\n"));
	}

	static void awaitEvents(int count) {
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count is one more than
		// the number of "_EVENT-" markers; for example, one marker gives 2 pieces, which ends
		// awaitEvents(1). After 200 sleeps of 25 ms it returns anyway, and the assertions then
		// fail.
		for (int i = 0; i < 200 && printed.toString().split("_EVENT-", -1).length <= count; i++)
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
	}

	@Test
	public void stopsWhenNoSIBListens() {
		String out = run(new dalbelio_query());
		assertTrue(out, out.contains("Join confirmed:NO\nERROR:Can not JOIN the SIB\n"));
		// The console must not go on to inserting once the join is refused.
		assertTrue(out, !out.contains("Insert SIB content"));
	}
}
