/*
 * Runs the whole MainClass scenario against a SIB on port 10010, then checks the space by RDF
 * queries. "Bertrand reads Books" must remain and no "Bertrand is" triple may exist. There must be
 * exactly two literal targets, each "maliciousProtectionValid" and each on a protection owned by
 * malicious-ID.
 */
package eldelio;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sib.SIB;
import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;

public class MainClassTest {

	static final String AR_Owner = "http://ProtectionOntology.org#Has_Owner";
	static final String AR_Target = "http://ProtectionOntology.org#Has_Target";

	SIB sib;
	KPICore kp = new KPICore("127.0.0.1", 10010, "X");
	SSAP_XMLTools xmlTools = new SSAP_XMLTools(null, null, null);

	@Before
	public void startSIB() throws Exception {
		sib = new SIB(10010, "X");
		sib.start();
	}

	@After
	public void stopSIB() throws Exception {
		sib.close();
	}

	Vector<Vector<String>> rows(String s, String p, String o, String oType) {
		return xmlTools.getQueryTriple(kp.queryRDF(s, p, o, "URI", oType));
	}

	@Test
	public void scenarioKeepsOwnersProtections() {
		new MainClass().run();

		assertEquals(1, rows("Bertrand", "reads", "Books", "URI").size());
		assertEquals(0, rows("Bertrand", "is", null, "URI").size());
		Vector<Vector<String>> targets = rows(null, AR_Target, null, "literal");
		assertEquals(2, targets.size());
		for (Vector<String> target : targets) {
			assertEquals("maliciousProtectionValid", target.get(2));
			// This takes the object of the first URI owner row of that protection, which is its
			// owner's node ID.
			assertEquals("malicious-ID", rows(target.get(0), AR_Owner, null, "URI").get(0).get(2));
		}
		// the owner's five protections stay, emptied; malicious-ID never got one on "is"
		assertEquals(5, rows(null, AR_Owner, null, "URI").size());
	}
}
