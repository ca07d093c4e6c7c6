package dalbelio;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;
import sofia_kp.iKPIC_subscribeHandler;

/**
 * This console test joins a SIB and inserts a fixed set of triples. It then runs RDF and WQL
 * queries against expected answers, prints pass/fail totals, removes the triples and leaves.
 */
public class dalbelio_query extends Thread implements
		iKPIC_subscribeHandler {

	// -----------------------------------
	// Members of class
	// -----------------------------------
	static KPICore kp = null;
	static SSAP_XMLTools xmlTools = null;
	/**
	 * This is resolved against the working directory.
	 */
	static final String PROPERTIES_FILE = "KP_Console.properties";
	/**
	 * These are the type tags passed for subject and object. The WQL tests use the same spellings
	 * as literals.
	 */
	static final String URI = "URI";
	static final String LITERAL = "literal";
	// DEFAULT VALUES
	static String HOST = "sib-host.example";
	static String PORT = "10010";
	static String SSNM = "X";

	// -----------------------------------
	// Private general methods
	// -----------------------------------
	static void print(String msg) {
		System.out.print(msg);
	}

	static void reportError(String msg) {
		System.out.println("ERROR:" + msg);
	}

	/**
	 * This counts down max seconds, printing the seconds left. An interrupt is printed and the
	 * countdown goes on.
	 */
	void sleep(int max) {
		print("Waiting:");
		for (int i = 0; i < max; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			print("  " + (max - i));
		}
		print("\n");
	}

	// -----------------------------------
	// Public methods
	// -----------------------------------
	public void run() {
		// -----------------------------------------------------------
		// Open the properties or use default values
		// -----------------------------------------------------------
		Properties properties = null;
		properties = new Properties();
		try (FileInputStream in = new FileInputStream(PROPERTIES_FILE)) {
			// Only a load failure keeps the defaults above. A readable file that lacks HOST, PORT
			// or SSNM sets that value to null, and the check below then stops the program.
			properties.load(in);
			HOST = properties.getProperty("HOST");
			PORT = properties.getProperty("PORT");
			SSNM = properties.getProperty("SSNM");
		} catch (Exception e) {
			System.out.println("Loading properties exception:\n" + e);
			System.out
					.println("\n\nExpected file (KP_Console.properties) content example:");
			System.out.println("#THIS IS A COMMENT");
			System.out.println("HOST=127.0.0.1");
			System.out.println("PORT=10010");
			System.out.println("SSNM=X");
			System.out.println("--------------------------");
		}

		System.out.println("\n-----------------------");
		System.out.println("Connection info:");
		System.out.println("HOST=" + HOST);
		System.out.println("PORT=" + PORT);
		System.out.println("SSNM=" + SSNM);
		if (HOST == null || PORT == null || SSNM == null) {
			print("Some parameters are null!");
			System.exit(1);
		}

		// -----------------------------------------------------------
		// Create the API and the message parser tools
		// -----------------------------------------------------------
		// KP API
		kp = new KPICore(HOST, Integer.parseInt(PORT), SSNM);
		xmlTools = new SSAP_XMLTools(null, null, null);

		String xml = "";
		boolean ack = false;

		// -----------------------------------------------------------
		// Disenable debug and error messages
		// -----------------------------------------------------------
		kp.disenable_debug_message();
		// Library messages are switched off so the console shows only this test report.
		kp.disenable_error_message();

		// Join the SIB
		print("Join the SIB...");
		// Nothing else is sent until the join is confirmed. On failure the run returns without
		// inserting or leaving.
		xml = kp.join();
		ack = xmlTools.isJoinConfirmed(xml);
		print("Join confirmed:" + (ack ? "YES" : "NO") + "\n");
		if (!ack) {
			reportError("Can not JOIN the SIB");
			return;
		}

		// Insert contents into the SIB
		print("Insert SIB content...\n");
		// Every expected value below depends on exactly the triples inserted here. Changing them
		// means updating the expected strings.
		insertContentsIntoTheSIB();

		// -----------------------------------------------------------
		// QUERY SUB-SECTION
		// -----------------------------------------------------------
		// **** RDF QUERY TEST
		print("\n******************************************\n");

		print("!!! RDF QUERY TEST SECTION !!!\n");
		print("******************************************\n");

		// Room for at most 100 tests, each with five columns indexed by SUB..O_TP.
		String[][] rdf_query = new String[100][5];
		String[] expectedValue = new String[100];
		// This starts at -1 and is incremented before each test is filled in, so it ends as the
		// last used index. The test count is tot + 1.
		int tot = -1;

		// Column indexes of rdf_query
		final int SUB = 0;
		final int PRE = 1;
		final int OBJ = 2;
		final int S_TP = 3;
		final int O_TP = 4;

		int rdf_ok = 0;
		int rdf_failed = 0;

		tot++;
		// REQUEST
		rdf_query[tot][SUB] = null;
		rdf_query[tot][PRE] = "rdf:type";
		rdf_query[tot][OBJ] = "Person";
		rdf_query[tot][S_TP] = URI;
		rdf_query[tot][O_TP] = URI;
		// EXPECTED VALUE
		expectedValue[tot] = "Person_02.http://www.w3.org/1999/02/22-rdf-syntax-ns#type.Person Person_01.http://www.w3.org/1999/02/22-rdf-syntax-ns#type.Person";

		tot++;
		// REQUEST
		rdf_query[tot][SUB] = "Person_01";
		rdf_query[tot][PRE] = "HasName";
		rdf_query[tot][OBJ] = null;
		rdf_query[tot][S_TP] = URI;
		rdf_query[tot][O_TP] = LITERAL;
		// EXPECTED VALUE
		expectedValue[tot] = "Person_01.HasName.Alice";

		tot++;
		// REQUEST
		rdf_query[tot][SUB] = null;
		rdf_query[tot][PRE] = "HasName";
		rdf_query[tot][OBJ] = "Bob";
		rdf_query[tot][S_TP] = URI;
		rdf_query[tot][O_TP] = LITERAL;
		// EXPECTED VALUE
		expectedValue[tot] = "Person_02.HasName.Bob";

		// The loop is inclusive because tot is the last index, not the count.
		for (int q = 0; q <= tot; q++) {
			print("___________________________________________________________________\n");
			xml = kp
					.queryRDF(rdf_query[q][SUB], rdf_query[q][PRE],
							rdf_query[q][OBJ], rdf_query[q][S_TP],
							rdf_query[q][O_TP]);
			ack = xmlTools.isQueryConfirmed(xml);
			System.out.println("Query #" + q + " confirmed:"
					+ (ack ? "YES" : "NO"));
			if (ack) {
				xmlTools.printTriple(xml);
				print("\n");
				Vector<Vector<String>> rdf_result = xmlTools
						.getQueryTriple(xml);
				// With no triples nothing is removed from the expected string, so this case also
				// counts as FAIL below.
				if (rdf_result.size() == 0) {
					print("NO TRIPLES FOUND! FOLLOW THE SIB MESSAGE:\n" + xml
							+ "\n");
				}
				print("\n");
				for (int i = 0; i < rdf_result.size(); i++) {
					String value = xmlTools.triple_getSubject(rdf_result.get(i))
							+ "." + xmlTools.triple_getPredicate(rdf_result.get(i)) + "."
							+ xmlTools.triple_getObject(rdf_result.get(i));
					// This removes the matched text from the expected string, so a result the test
					// did not list never causes a failure. For example, "Person_01.HasName.Alice"
					// with the returned triple Person_01/HasName/Alice leaves "".
					expectedValue[q] = expectedValue[q].replace(value, "");
				}

				// Once every returned triple has been removed, only the separating spaces should
				// be left. Stripping them means an empty string marks a pass.
				expectedValue[q] = expectedValue[q].replaceAll(" ", "");
				if (expectedValue[q].length() == 0) {
					print("------->OK\n");
					rdf_ok++;
				} else {
					print("------->FAIL expected:_" + expectedValue[q]
							+ "_\n");
					rdf_failed++;
				}

			} else {
				// A query the SIB does not confirm is counted neither as passed nor as failed.
				// PASSED plus FAILED can then be less than TOTAL.
				reportError("Can not make the RDF query #" + q + ":\n");
			}
		}

		print("\n##########################################\n");
		print("#  RDF TEST REPORT \n");
		print("#  TOTAL TEST: " + (tot + 1) + "\n");
		print("#      PASSED: " + rdf_ok + "\n");
		print("#      FAILED: " + rdf_failed + "\n");
		print("##########################################\n\n\n");

		// **** WILBOUR QUERY TEST
		print("\n******************************************\n");

		print("!!! WILBOUR QUERY TEST SECTION !!!\n");
		print("******************************************\n");

		Vector<Vector<String>> ret = null;
		// These are parallel arrays indexed by qi. One entry of each describes one test.
		String[] wql_query = new String[100];
		String[] wql_query_type = new String[100];
		String[] expected = new String[100];
		// Start node values
		String[] wql_start = new String[100];
		String[] wql_start_type = new String[100];
		// End node values (only for IS_SUBTYPE and RELATED queries)
		String[] wql_end = new String[100];
		String[] wql_end_type = new String[100];

		// This works like tot: it ends as the last used index, and the count is qi + 1.
		int qi = -1;
		// This is shared by all WQL tests and kept across loop iterations.
		String true_false_value = "";
		int wql_ok = 0;
		int wql_failed = 0;

		
		// --------------------------------
		//        WQL VALUES
		// --------------------------------
		
		
		// TEST#0 - HasName of all persons
		qi++;
		// Query types
		// VALUES -> return the values of connected nodes
		// RELATED -> return TRUE OR FALSE
		// NODE TYPE -> return the types of the node, like its RDF:type
		// IS_TYPE -> TRUE OR FALSE if the node is type
		// IS_SUB_TYPE -> TRUE OR FALSE if the node is subtypeof

		wql_start[qi] = "Person";
		wql_start_type[qi] = "URI";
		wql_query[qi] = "['seq',['inv','rdf:type'],'HasName']";
		wql_query_type[qi] = "VALUE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "Alice Bob";

		// TEST#1 INVERSE OF TEST#0 - ALL TYPES OF THE SECOND PERSON
		qi++;
		wql_start[qi] = "Bob";
		wql_start_type[qi] = "literal";
		wql_query[qi] = "['seq',['inv','HasName'],'rdf:type']";
		wql_query_type[qi] = "VALUE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "Person";

		// TEST#2 - Get the friendly name of the first person's room
		qi++;
		wql_start[qi] = "Alice";
		wql_start_type[qi] = "literal";
		// RDF_TRIPLE=Person_01 HasName Alice
		// RDF_TRIPLE=Environment_01 ContainsEntity Person_01
		// RDF_TRIPLE=Environment_01 HasFriendlyName Room_01
		wql_query[qi] = "['seq',['inv','HasName'],['inv','ContainsEntity'],'HasFriendlyName']";
		wql_query_type[qi] = "VALUE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "Room_01";

		// --------------------------------
		//        WQL RELATEDs
		// --------------------------------

		
		// TEST#3 - TRUE check of TEST#0
		qi++;
		wql_start[qi] = "Person";
		wql_start_type[qi] = "URI";
		wql_end[qi] = "Alice";
		wql_end_type[qi] = "literal";
		wql_query[qi] = "['seq',['inv','rdf:type'],'HasName']";
		wql_query_type[qi] = "RELATED";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		// TEST#4 - INVERSE OF TEST#3
		qi++;
		wql_start[qi] = "Bob";
		wql_start_type[qi] = "literal";
		wql_end[qi] = "Person";
		wql_end_type[qi] = "URI";
		wql_query[qi] = "['seq',['inv','HasName'],'rdf:type']";
		wql_query_type[qi] = "RELATED";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		// TEST#5 - TRUE check of TEST#2 - ROOM FRIENDLY NAME OF THE FIRST PERSON
		qi++;
		wql_start[qi] = "Alice";
		wql_start_type[qi] = "literal";
		wql_end[qi] = "Room_01";
		wql_end_type[qi] = "literal";
		// RDF_TRIPLE=Person_01 HasName Alice
		// RDF_TRIPLE=Environment_01 ContainsEntity Person_01
		// RDF_TRIPLE=Environment_01 HasFriendlyName Room_01
		wql_query[qi] = "['seq',['inv','HasName'],['inv','ContainsEntity'],'HasFriendlyName']";
		wql_query_type[qi] = "RELATED";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		// TEST#6 - FALSE check
		qi++;
		wql_start[qi] = "Bob";
		wql_start_type[qi] = "literal";
		wql_end[qi] = "Room_01";
		wql_end_type[qi] = "literal";
		// RDF_TRIPLE=Person_02 HasName Bob
		// RDF_TRIPLE=Environment_02 ContainsEntity Person_02
		// RDF_TRIPLE=Environment_02 HasFriendlyName Room_02
		wql_query[qi] = "['seq',['inv','HasName'],['inv','ContainsEntity'],'HasFriendlyName']";
		wql_query_type[qi] = "RELATED";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "FALSE";

		// --------------------------------
		//         WQL NODE TYPES
		// --------------------------------
		

		// TEST#7
		qi++;
		wql_start[qi] = "Person_01";
		// NODE TYPES queries take only the start node, so no start type is set.
		wql_query_type[qi] = "NODE TYPES";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "Person http://www.w3.org/2000/01/rdf-schema#Resource";

		// TEST#8
		qi++;
		wql_start[qi] = "Environment_01";
		wql_query_type[qi] = "NODE TYPES";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "Environment http://www.w3.org/2000/01/rdf-schema#Resource";

		// TEST#9
		qi++;
		wql_start[qi] = "Alice";
		wql_query_type[qi] = "NODE TYPES";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "http://www.w3.org/2000/01/rdf-schema#Person";

		// --------------------------------
		//         WQL IS TYPES
		// --------------------------------

		// TEST#10 TRUE
		qi++;
		wql_start[qi] = "Person_01";
		// For IS TYPE the start-type slot carries the type being tested, not the node's own type.
		wql_start_type[qi] = "Person";
		wql_query_type[qi] = "IS TYPE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		// TEST#11 FALSE
		qi++;
		wql_start[qi] = "Environment_01";
		wql_start_type[qi] = "Person";
		wql_query_type[qi] = "IS TYPE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "FALSE";

		// --------------------------------
		//  WQL IS SUB-TYPE
		// --------------------------------

		// TEST#12 TRUE
		qi++;
		wql_start[qi] = "Person";
		// This relies on the "Person rdfs:subClassOf thing" triple from insertContentsIntoTheSIB.
		wql_end[qi] = "thing";
		wql_query_type[qi] = "IS SUB-TYPE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		// TEST#13 TRUE
		qi++;
		wql_start[qi] = "Environment";
		wql_end[qi] = "http://www.w3.org/2000/01/rdf-schema#Resource";
		wql_query_type[qi] = "IS SUB-TYPE";
		// Value expected (String or Boolean (TRUE,FALSE))
		expected[qi] = "TRUE";

		print("Total WQL query:" + (qi + 1) + "\n");

		for (int q = 0; q <= qi; q++) {
			// SEND THE WQL QUERY TO THE SIB

			print("___________________________________________________________________\n");

			// The type strings must be exactly one of the five compared in this chain.
			if (wql_query_type[q].equals("VALUE")) {
				xml = kp.queryWQL_VALUES(wql_start[q], wql_start_type[q],
						wql_query[q]);
			} else if (wql_query_type[q].equals("RELATED")) {
				xml = kp.queryWQL_RELATED(wql_start[q], wql_start_type[q],
						wql_end[q], wql_end_type[q], wql_query[q]);
				// Only RELATED, IS TYPE and IS SUB-TYPE set this value. It is checked only when
				// the result node carries no values.
				true_false_value = xmlTools.getWQLTrueFalseResultEventNode(xml);
			} else if (wql_query_type[q].equals("NODE TYPES")) {
				// NO START_TYPE
				xml = kp.queryWQL_NODETYPES(wql_start[q]);
			} else if (wql_query_type[q].equals("IS TYPE")) {
				xml = kp.queryWQL_ISTYPES(wql_start[q], wql_start_type[q]);
				// A too short answer means the query did not work
				if(xml.length()<10){
					print("#"+q+") Unworking \"IS TYPES\" wql-query\n");
					wql_failed++;
					continue;
				}
				true_false_value = xmlTools.getWQLTrueFalseResultEventNode(xml);
			} else if (wql_query_type[q].equals("IS SUB-TYPE")) {
				xml = kp.queryWQL_ISSUBTYPE(wql_start[q], wql_end[q]);
				if(xml.length()<10){
					print("#"+q+") Unworking \"IS SUB-TYPES\" wql-query\n");
					wql_failed++;
					continue;
				}
				true_false_value = xmlTools.getWQLTrueFalseResultEventNode(xml);
			}

			// Check what the SIB has answered
			ack = xmlTools.isQueryConfirmed(xml);
			System.out.println("#" + q + ") Query \"" + wql_query_type[q]
					+ "\" confirmed:" + (ack ? "YES" : "NO"));

			// IF THE QUERY IS INVALID...
			if (!ack) {
				reportError("### ERROR : QUERY NOT VALID!!!\n");
				wql_failed++;
			} else // (ack) IF THE QUERY IS VALID
			{
				ret = xmlTools.getWQLResultNode(xml);

				print("---WQL RET VALUES --------------------------\n");
				// IF THERE ARE VALUES TO CHECK
				if (ret != null && ret.size() > 0) {

					String value_expected = expected[q];

					// for every ret value
					for (int i = 0; i < ret.size(); i++) {
						// print the value and its type
						print("Value:" + ret.get(i).get(1) + " Type:"
								+ ret.get(i).get(0) + "\n");

						// This uses the same subtraction check as the RDF tests. Element 1 of each
						// result is the value and element 0 its type, and unlisted extra values
						// still pass.
						value_expected = value_expected.replace(
								ret.get(i).get(1), "");
					}

					value_expected = value_expected.replaceAll(" ", "");

					if (value_expected.equals(""))
					{
						print("------->OK");
						wql_ok++;
					}
					else
					{
						print("------->FAIL expected:" + expected[q]
								+ " (not found:" + value_expected + ")\n");
						wql_failed++;
					}
					// This is reset after use so the next query cannot be judged by this one's
					// TRUE/FALSE answer.
					true_false_value = "";
				} else // IF THERE IS A TRUE/FALSE VALUE
				if (true_false_value != null && !true_false_value.equals("")) {
					print("True/False Value:" + true_false_value + "\n");

					if (true_false_value.equals(expected[q])) {
						print("------->OK");
						wql_ok++;
					} else {
						print("------->FAIL expected:" + expected[q]
								+ " (not found:" + true_false_value + ")\n");
						wql_failed++;
					}
					true_false_value = "";

				} else // NO VALUES AND NO TRUE/FALSE VALUE
				{
					print("### ERROR : NO VALUE FOR QUERY: #" + q
							+ " expected:" + expected[q] + "\n\n");
					wql_failed++;
				}

				print("\n");

			}
		}
		
		
		
		

		// PRINT THE WQL REPORT
		print("\n##########################################\n");
		print("#  WQL TEST REPORT \n");
		print("#  TOTAL TEST: " + (qi + 1) + "\n");
		print("#      PASSED: " + wql_ok + "\n");
		print("#      FAILED: " + wql_failed + "\n");
		print("##########################################\n\n");

		print("Removing SIB content...(wait 10 sec)\n");
		try {
			// This is a fixed 10 s pause before removal. An interrupt is printed and removal still
			// happens.
			Thread.sleep(10000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		// This must list the same twelve triples as insertContentsIntoTheSIB to leave the SIB as
		// it was before the run. The result does not stop the leave below.
		removeContentsFromTheSIB();

		xml = kp.leave();
		ack = xmlTools.isLeaveConfirmed(xml);
		System.out.println("Leave confirmed:" + (ack ? "YES" : "NO"));
	}

	// -----------------------------------
	// Main(automatic execution)
	// -----------------------------------
	public static void main(String[] args) {

		print("DEMO KP Console Application\n\n\n");
		// run() is called directly, so it executes on the main thread and "-END-" prints only
		// after it returns.
		dalbelio_query KPC = new dalbelio_query();
		KPC.run();

		print("\n\n-END-");
	}

	@Override
	public void kpic_SIBEventHandler(String xml) {
		String event_output = "\nEVENT_______________________________________________-\n";
		// Newlines are stripped so the raw message prints on one line.
		event_output += "The message:" + xml.replace("\n", "") + "\n";

		// Get the new triples
		Vector<Vector<String>> triples = xmlTools.getNewResultEventTriple(xml);

		// A null list and an empty list are reported differently: null means no new-triple section
		// was found.
		if (triples != null) {
			event_output += "New Triples List:\n";
			for (int i = 0; i < triples.size(); i++) {
				Vector<String> t = triples.get(i);
				event_output += "                ->" + "  S:["
						+ xmlTools.triple_getSubject(t) + "]" + " P:["
						+ xmlTools.triple_getPredicate(t) + "]" + " O:["
						+ xmlTools.triple_getObject(t) + "]" + " Otype:["
						+ xmlTools.triple_getObjectType(t) + "]" + "\n";

			}
			if (triples.size() == 0) {
				event_output += "EMPTY LIST\n";
			}
		} else {
			event_output += "SSAP_XMLTools:printTriple:NO NEW TRIPLE FOUND!!!\n";
		}

		// Get the obsolete triples
		triples = xmlTools.getObsoleteResultEventTriple(xml);

		if (triples != null) {
			event_output += "Obsolete Triples List:\n";
			for (int i = 0; i < triples.size(); i++) {
				Vector<String> t = triples.get(i);
				event_output += "                ->" + "  S:["
						+ xmlTools.triple_getSubject(t) + "]" + " P:["
						+ xmlTools.triple_getPredicate(t) + "]" + " O:["
						+ xmlTools.triple_getObject(t) + "]" + " Otype:["
						+ xmlTools.triple_getObjectType(t) + "]" + "\n";

			}
			if (triples.size() == 0) {
				event_output += "EMPTY LIST\n";
			}
		} else {
			event_output += "SSAP_XMLTools:printTriple:NO OBSOLETE TRIPLE FOUND!!!\n";
		}
		event_output += "_______________________________________________EVENT-\n";
		System.out.println(event_output);
	}

	/**
	 * This function will enter some standard triples into the SIB
	 * 
	 * @return true if everithing was ok
	 */
	boolean insertContentsIntoTheSIB() {
		String xml = "";
		boolean ack = false;
		Vector<Vector<String>> triples = null;

		triples = new Vector<Vector<String>>();
		triples.add(xmlTools.newTriple("Person_01", "rdf:type", "Person", URI,
				URI));
		triples.add(xmlTools.newTriple("Person_02", "rdf:type", "Person", URI,
				URI));
		triples.add(xmlTools
				.newTriple("Person_01", "HasName", "Alice", URI, LITERAL));
		triples.add(xmlTools
				.newTriple("Person_02", "HasName", "Bob", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_01", "rdf:type",
				"Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "rdf:type",
				"Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_01", "HasFriendlyName",
				"Room_01", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_02", "HasFriendlyName",
				"Room_02", URI, LITERAL));
		// The ContainsEntity links are the middle step of the WQL path tests #2, #5 and #6.
		triples.add(xmlTools.newTriple("Environment_01", "ContainsEntity",
				"Person_01", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "ContainsEntity",
				"Person_02", URI, URI));
		triples.add(xmlTools.newTriple("Person", "rdfs:subClassOf", "thing",
				URI, URI));
		triples.add(xmlTools.newTriple("Environment", "rdfs:subClassOf",
				"thing", URI, URI));

		// Sending the INSERT to the SIB and waiting for the response
		xml = kp.insert(triples);
		// examine the response if everytihng was ok
		ack = xmlTools.isInsertConfirmed(xml);

		System.out.println("Insert confirmed:" + (ack ? "YES" : "NO"));

		// If an error occur during transaction
		if (!ack) {
			reportError("Can not insert data into the SIB)");
		}

		return ack;
	}

	/**
	 * This function will delete the triples inserted as the first steps
	 * 
	 * @return true if everithing was ok
	 */
	boolean removeContentsFromTheSIB() {
		String xml = "";
		boolean ack = false;
		Vector<Vector<String>> triples = null;

		triples = new Vector<Vector<String>>();
		triples.add(xmlTools.newTriple("Person_01", "rdf:type", "Person", URI,
				URI));
		triples.add(xmlTools.newTriple("Person_02", "rdf:type", "Person", URI,
				URI));
		triples.add(xmlTools
				.newTriple("Person_01", "HasName", "Alice", URI, LITERAL));
		triples.add(xmlTools
				.newTriple("Person_02", "HasName", "Bob", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_01", "rdf:type",
				"Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "rdf:type",
				"Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_01", "HasFriendlyName",
				"Room_01", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_02", "HasFriendlyName",
				"Room_02", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_01", "ContainsEntity",
				"Person_01", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "ContainsEntity",
				"Person_02", URI, URI));
		triples.add(xmlTools.newTriple("Person", "rdfs:subClassOf", "thing",
				URI, URI));
		triples.add(xmlTools.newTriple("Environment", "rdfs:subClassOf",
				"thing", URI, URI));

		// Sending the REMOVE to the SIB
		xml = kp.remove(triples);
		// check if everything was ok
		ack = xmlTools.isRemoveConfirmed(xml);

		System.out.println("Remove confirmed:" + (ack ? "YES" : "NO"));

		// If an error occur during transaction
		if (!ack) {
			reportError("Can not remove triples from the SIB)");
		}

		return ack;
	}

}
