/*
 * Seeds a SIB on port 10011 with two protections written by MainClass.InsertProtection, each under
 * its own node ID. Each test then runs LCTableComposer.BuildLCTable and checks the result with RDF
 * queries: every owner gets a literal copy, printStatus prints every triple once with uri rows
 * first, and a build against another space name inserts nothing.
 */
package eldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dalbelio.DalbelioQueryTest;
import sib.SIB;
import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;

public class LCTableComposerTest {

	static final String AR_Owner = "http://ProtectionOntology.org#Has_Owner";
	static final String AR_Property = "http://ProtectionOntology.org#Has_Access_Restriction";
	static final String AR_Target = "http://ProtectionOntology.org#Has_Target";

	SIB sib;
	/**
	 * Port 10011 keeps this SIB apart from the tests that use 10010.
	 */
	KPICore kp = new KPICore("127.0.0.1", 10011, "X");
	SSAP_XMLTools xmlTools = new SSAP_XMLTools(null, null, null);

	@Before
	public void seedProtections() throws Exception {
		sib = new SIB(10011, "X");
		sib.start();
		MainClass main = new MainClass();
		kp.setNodeID("BERTRAND-ID");
		main.InsertProtection(kp, "Bertrand", new Vector<String>(Arrays.asList("is", "eats")));
		kp.setNodeID("ALICE-ID");
		main.InsertProtection(kp, "Alice", new Vector<String>(Arrays.asList("likes")));
		// Later requests from kp go out under an ID that owns neither protection.
		kp.setNodeID("SOMEONE-ELSE");
	}

	@After
	public void stopSIB() throws Exception {
		sib.close();
	}

	Vector<Vector<String>> rows(String s, String p, String o, String oType) {
		// The subject type is always URI; each returned row holds the subject at index 0 and the
		// object at index 2.
		return xmlTools.getQueryTriple(kp.queryRDF(s, p, o, "URI", oType));
	}

	@Test
	public void reinsertsEachProtectionUnderItsOwner() {
		new LCTableComposer().BuildLCTable("127.0.0.1", 10011, "X");

		Vector<Vector<String>> owners = rows(null, AR_Owner, null, "URI");
		// There are two owner rows, one for each protection seeded in seedProtections.
		assertEquals(2, owners.size());
		for (Vector<String> owner : owners) {
			Vector<Vector<String>> literal = rows(owner.get(0), AR_Owner, null, "literal");
			assertEquals(1, literal.size());
			// The literal owner row must carry the same value as the URI owner row's object.
			assertEquals(owner.get(2), literal.get(0).get(2));
			assertEquals(1, rows(null, AR_Property, owner.get(0), "URI").size());
		}
		// There are three targets: "is" and "eats" for Bertrand and "likes" for Alice.
		assertEquals(3, rows(null, AR_Target, null, "literal").size());
	}

	@Test
	public void printStatusPrintsEachTripleOnceURIRowsFirst() {
		new LCTableComposer().BuildLCTable("127.0.0.1", 10011, "X");

		String out = DalbelioQueryTest.run(() -> new LCTableComposer().printStatus(kp));
		Vector<String> lines = new Vector<String>(Arrays.asList(out.split("\n")));
		// Nine lines: 2 URI owner rows and 2 access-restriction links give 4 uri lines; 2 literal
		// owners and 3 targets give 5 literal lines.
		assertEquals(9, lines.size());
		assertEquals(9, lines.stream().distinct().count());
		for (Vector<String> owner : rows(null, AR_Owner, null, "URI")) {
			String row = "  S:[" + owner.get(0) + "] P:[" + AR_Owner + "] O:[" + owner.get(2) + "] Otype:[";
			assertTrue(out, lines.contains(row + "uri]") && lines.contains(row + "literal]"));
		}
		String types = "";
		for (String line : lines)
			types += line.substring(line.lastIndexOf('[')) + " ";
		assertEquals("[uri] [uri] [uri] [uri] [literal] [literal] [literal] [literal] [literal] ", types);
	}

	@Test
	public void anotherSpaceInsertsNothing() {
		new LCTableComposer().BuildLCTable("127.0.0.1", 10011, "Y");

		// The SIB here serves only space X, so requests for Y insert no literal owner rows.
		assertEquals(0, rows(null, AR_Owner, null, "literal").size());
	}
}
