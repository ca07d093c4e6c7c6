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

	/** Runs a console on this thread, as its main does, and returns what it printed. */
	static String run(Thread console) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			console.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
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
			assertTrue(out, out.contains("#9) Query \"NODE TYPES\" confirmed:YES\n---WQL RET VALUES --------------------------\n"
					+ "Value:http://www.w3.org/2000/01/rdf-schema#Resource Type:uri\n------->FAIL"));
			assertTrue(out, out.contains("Remove confirmed:YES\nLeave confirmed:YES"));
			KPICore kp = new KPICore("127.0.0.1", 10010, "X");
			SSAP_XMLTools xmlTools = new SSAP_XMLTools(null, null, null);
			assertEquals(0, xmlTools.getQueryTriple(kp.queryRDF(null, null, null, "URI", "URI")).size());
			assertEquals(0, xmlTools.getQueryTriple(kp.queryRDF(null, null, null, "URI", "literal")).size());
		} finally {
			sib.close();
		}
	}

	@Test
	public void stopsWhenNoSIBListens() {
		String out = run(new dalbelio_query());
		assertTrue(out, out.contains("Join confirmed:NO\nERROR:Can not JOIN the SIB\n"));
		assertTrue(out, !out.contains("Insert SIB content"));
	}
}
