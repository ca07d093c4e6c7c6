/*
 * Runs a console check of subscriptions against a smart-space broker reached through KPICore, with
 * connection settings read from a properties file. run joins, inserts a small person/environment
 * graph, subscribes first with an RDF pattern and then with a WQL values query, and issues updates
 * that move Person_01 between environments. KPICore delivers each subscription message to
 * kpic_SIBEventHandler, which removes matching strings from expectedResuls and counts them in
 * TEST_PASSED. run then removes the content, leaves, and reports totals and unmatched
 * expectations. The handler depends on xmlTools and expectedResuls, so run must set both before
 * the first subscription.
 */
package dalbelio;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;
import sofia_kp.iKPIC_subscribeHandler;

/**
 * The class extends Thread, but main calls run() directly, so the test runs on the calling thread.
 * It also acts as the subscription handler that kp and each per-event service session report to.
 */
public class dalbelio_subscription extends Thread implements iKPIC_subscribeHandler 
{
	/**
	 * The shared session created in run and used by the insert and remove helpers.
	 */
	static KPICore kp = null;
	/**
	 * The parser and triple builder, created once in run and also read by the event handler.
	 */
	static SSAP_XMLTools xmlTools = null;
	/**
	 * The path is relative, so the file is looked up in the process's working directory.
	 */
	final static String PROPERTIES_FILE = "KP_Console.properties";
	final static String URI = "URI";
	final static String LITERAL = "literal";
	/**
	 * These are defaults. They survive only when the file fails to load; a loaded file that lacks
	 * a key sets that value to null, and run then exits.
	 */
	static String HOST = "sib-host.example";
	static String PORT = "10010";
	static String SSNM = "X";
	
	/**
	 * A duration in seconds, passed to sleep between steps.
	 */
	int DELAY = 0;
	/**
	 * Holds keys such as "RDF:new:S:P:O:Otype" or "WQL:old:value:type". The handler deletes a key
	 * once it is seen, so whatever remains at the end is reported as not found.
	 */
	Vector <String> expectedResuls;
	
	/**
	 * Incremented once per key added to expectedResuls. Because a matched key is removed,
	 * TEST_PASSED can never exceed this count.
	 */
	int TEST_TOTAL = 0;
	int TEST_PASSED =0;
	
	static void print(String msg)
	{
		System.out.print(msg);
	}
	
	static void reportError(String msg)
	{
		System.out.println("ERROR:" + msg );
	}
	
	/**
	 * Waits about max seconds as ten 100 ms naps per second and prints a countdown. For example,
	 * max=3 prints "  3  2  1". An interrupt is only printed, and the loop goes on.
	 */
	void sleep(int max)
	{
		print("\nWaiting:");
		for(int i = 0; i < max; i++)
		{
			for(int s = 0; s < 10 ; s++)// 100ms
			{
				try {Thread.sleep(100);}catch (InterruptedException e) {e.printStackTrace();} 
			}
			print("  "+(max-i));
		}
		print("\n");
	}
		
	/**
	 * Steps must run in this order: load settings, join, insert, the RDF subscription phase, the
	 * WQL phase, cleanup, leave, report. The WQL phase starts only after the RDF phase fully
	 * succeeds.
	 */
	public void run()
	{
		//Loading properties////////////////////////////
	
		Properties properties= null;
		
		properties = new Properties();
	    // Try-with-resources closes the stream even when load throws.
	    try (FileInputStream in = new FileInputStream(PROPERTIES_FILE))
	    {
	    	properties.load(in);
	        
	        // Reached only after a successful load, so a read failure leaves the defaults
	        // untouched.
	        HOST = properties.getProperty("HOST");
	        PORT = properties.getProperty("PORT");
	        SSNM = properties.getProperty("SSNM");
	       
	    }
	    catch (Exception e) 
	    {
	    	System.out.println("Loading properties exception:" + "\n" + e);
	    	System.out.println("\n\n" + "Expected file (" + PROPERTIES_FILE + ") content example:"  );
	    	System.out.println("#THIS IS A COMMENT");
	    	System.out.println("HOST=127.0.0.1");
	    	System.out.println("PORT=10010");
	    	System.out.println("SSNM=X");
	    	System.out.println("--------------------------");
	    }
	    
	    //Debug loaded parameters
	    System.out.println("\n-----------------------");
	    System.out.println("Connection info:");
	    System.out.println("HOST=" + HOST);
    	System.out.println("PORT=" + PORT);
     	System.out.println("SSNM=" + SSNM);
    	////////////////////////////////////
    	
	    if( (HOST == null) || (PORT == null) || (SSNM == null))
		{
			print("Some parameters are null!");
			System.exit(1);
		}
    	
		//Initialize a KPIC interface
		kp = new KPICore(HOST, Integer.parseInt(PORT), SSNM);
		
		//Reference to the XML utilities
		xmlTools = new SSAP_XMLTools(null, null, null);
	
		String xml = "";
		boolean ack = false;
		
		String subID_1 = "";
		
		// Registered before any subscribe call so that event messages, including the initial
		// result, reach kpic_SIBEventHandler.
		kp.setEventHandler(this); //since I'm useing it as a SIB events and subscription handler
		
		DELAY = 10; //seconds
		
		// Created before subscribing because the handler reads and edits this list.
		expectedResuls = new Vector <String> (); //Strings to be searches as results after subscriptions
		
		// JOIN the SIB	
		print("Join the SIB...");
		xml = kp.join();
		ack = xmlTools.isJoinConfirmed(xml);
		print("Join confirmed:"+ (ack==true?"YES":"NO") + "\n");
		// On a failed join, run returns without cleanup or report.
		if(!ack)
		{
			reportError("Can not JOIN the SIB");
			return;
		}
		
		
		print("Insert SIB content...\n");
		// The boolean result is ignored, so the test continues even when the insert is not
		// confirmed.
		insertContentsIntoTheSIB();
		
		//SUBSCRIPTION TASKS	
		print("\n******************************************\n");
		print("!!! SUBSCRIPTION TEST SECTION !!!\n");
		print("******************************************\n");
		
		print("Subscribe to person location (RDF)\n");
		// The update below moves Person_01 from Environment_01 to Environment_02, so one new
		// triple and one obsolete triple are expected.
		expectedResuls.add("RDF:new:Environment_02:ContainsEntity:Person_01:uri");
		TEST_TOTAL++;
		expectedResuls.add("RDF:old:Environment_01:ContainsEntity:Person_01:uri");
		TEST_TOTAL++;
		
		// Subject is null, with a fixed predicate and object of type URI, so events concern
		// whichever environment links to Person_01.
		xml = kp.subscribeRDF(null, "ContainsEntity", "Person_01", URI);
		if( (xml == null) || (xml.length() == 0))
		{
			print("Subscription message NOT valid!\n");
		}
		else
		{
			print("Subscribe confirmed:" + (xmlTools.isSubscriptionConfirmed(xml)?"YES":"NO") + "\n");
			if(xmlTools.isSubscriptionConfirmed(xml))
			{
				subID_1 = xmlTools.getSubscriptionID(xml);
				print("RDF Subscribe initial result:"+xml.replace("\n", "") + "\n"); //in the usual handler (method 'kpic_SIBEventHandler' below) there's the callback to be used for initial_result
				sleep(DELAY);
				
				print("Update Person_01 position ...\n");
				// Per the expected keys above, the first five arguments give the triple to add
				// (Environment_02) and the last five the triple it replaces (Environment_01).
				xml = kp.update("Environment_02", "ContainsEntity", "Person_01", "uri", "uri", "Environment_01", "ContainsEntity", "Person_01", "uri", "uri");
				print("Update confirmed:" + (xmlTools.isUpdateConfirmed(xml)?"YES":"NO") + "\n");
				
				if(xmlTools.isUpdateConfirmed(xml))
				{ //This part is done only if the update is confirmed!
					print("Done\n");
					sleep(DELAY);
					
					print("Unsubscribing RDF subscription\n");
					// The reply is not checked; the next subscription reuses subID_1.
					xml = kp.unsubscribe(subID_1);//unsubscribe the previous one (subID_1)
					print("Done\n");
					sleep(DELAY);
					
					print("Subscribe to person location (WQL-VALUE)\n");
					// The second update moves Person_01 back, so the WQL values expected are
					// Environment_01 as new and Environment_02 as old.
					expectedResuls.add("WQL:new:Environment_01:uri");
					TEST_TOTAL++;
					expectedResuls.add("WQL:old:Environment_02:uri");
					TEST_TOTAL++;
					
					// The query starts at Person_01 and follows ContainsEntity backwards, yielding
					// the environments that contain it.
					xml = kp.subscribeWQL_VALUES("Person_01", URI, "['inv', 'ContainsEntity']");
					if( (xml == null) || (xml.length() == 0))
					{
						print("Subscription message NOT valid!\n");
					}
					else
					{
						print("Subscribe confirmed:" + (xmlTools.isSubscriptionConfirmed(xml)?"YES":"NO") + "\n");
						if(xmlTools.isSubscriptionConfirmed(xml))
						{
							subID_1 = xmlTools.getSubscriptionID(xml);
							print("WQL values subscribe initial result:"+xml.replace("\n", "") + "\n"); //in the usual handler (method 'kpic_SIBEventHandler' below) there's the callback to be used for initial_result
							sleep(DELAY);
							
							print("Update Person_01 position ...\n");
							// The mirror of the first update: it restores Environment_01
							// ContainsEntity Person_01 and drops the Environment_02 link.
							xml = kp.update("Environment_01", "ContainsEntity", "Person_01", "uri", "uri", "Environment_02", "ContainsEntity", "Person_01", "uri", "uri");
							print("Update confirmed:" + (xmlTools.isUpdateConfirmed(xml)?"YES":"NO") + "\n");
							
							if(xmlTools.isUpdateConfirmed(xml))
							{ //This part is done only if the update is confirmed!
								print("Done\n");
								sleep(DELAY);
								
								print("Unsubscribing WQL subscription\n");
								xml = kp.unsubscribe(subID_1);//unsubscribe the previous one (subID_1)
								print("Done\n");
							}						
						}
					}
				}
			}
		}

		//REMOVE the the virtual environment
		print("Removing SIB content...\n");
		// Runs whenever the join succeeded, whatever happened in the subscription phases.
		removeContentsFromTheSIB();
		
		//LEAVE the SIB	
		print("Leaving the Smart Space...");
		xml = kp.leave();
		ack = xmlTools.isLeaveConfirmed(xml);
		System.out.println("Leave confirmed:" + (ack?"YES":"NO"));
		
		//test report
		print("\n##########################################\n");
		print("#  SUBSCRIPTION TEST REPORT \n");
		// Equals 4 when both phases were reached and 2 when the WQL phase was skipped. For
		// example, with 4 total and 3 passed, FAILED shows 1 and one key is listed below.
		print("#  TOTAL TEST: " + TEST_TOTAL + "\n");
		print("#      PASSED: " + TEST_PASSED +"\n"); 
		print("#      FAILED: " + (TEST_TOTAL - TEST_PASSED) + "\n");
		print("#\n");
		// Lists the keys no event matched; these correspond one-to-one with the FAILED count.
		for(int i = 0; i < expectedResuls.size(); i++)
			print("#      Expected but not found:"+expectedResuls.get(i) + "\n" );
		print("#\n");
		
		print("##########################################\n\n");
		
		print("- END -");			
	}
	
	
	//-main--------------------------------------------------------------------------
	public static void main(String[] args) 
	{
		print("DEMO KP Console Application\n\n\n");
		// Calling run() directly rather than start() makes main wait until the whole test has
		// finished before printing the final line.
		dalbelio_subscription KPC = new dalbelio_subscription();
		KPC.run();
		print("\n\n-END-");
	}
	//-end main----------------------------------------------------------------------
	
	
	//-SIBEventHandler---------------------------------------------------------------
	
	//Called every time a message is received by a subscription
	public void kpic_SIBEventHandler(String xml) 
	{
		
		// All output for the event is collected in one string and printed at once.
		String event_output = "\nEVENT_______________________________________________-\n";
		event_output += "The message:" + xml.replace("\n", "") + "\n"; // removing \n to make it compact at output
		
		Vector <Vector <String> > triples;
		// Starts at 2 and drops by one for each RDF parser that returns null. Reaching 0 means
		// neither new nor obsolete triple lists were present, so the message is parsed as a WQL
		// event. An empty list does not count as null.
		int maybeItIsWilbour = 2;
		
		//RDF SUBSCRIPTION_MODULE === === ===
		//get NEW ASSERTIONS
		triples = xmlTools.getNewResultEventTriple(xml);
		// A null result means the message carried no new-triple section. A non-null empty list is
		// reported as EMPTY LIST instead.
		if(triples != null)
		{
			//new string to be communicated; easier to use
			event_output += "New Triples List:\n";
			//print the list
			for (int i = 0; i < triples.size(); i++)
			{
				Vector <String> t = triples.get(i);	
				//S:[] P:[] O:[] Otype:[]
				event_output += "                ->" +
						"  S:[" + xmlTools.triple_getSubject(t) +  "]" + 
						" P:[" + xmlTools.triple_getPredicate(t) + "]" +
						" O:[" + xmlTools.triple_getObject(t) + "]" +
						" Otype:[" + xmlTools.triple_getObjectType(t) + "]" +
						"\n";
				
				//Test
				String test_found = "RDF:new:" + xmlTools.triple_getSubject(t) + ":" + xmlTools.triple_getPredicate(t) + ":" + xmlTools.triple_getObject(t) + ":" + xmlTools.triple_getObjectType(t);
				// Only the first occurrence is removed, so a key counts once even if the triple
				// shows up again in a later event.
				if(expectedResuls.contains(test_found))
				{
					TEST_PASSED++;
					expectedResuls.remove(test_found);
				}
			}
			
			if(triples.size() == 0)
				event_output += "EMPTY LIST\n";
		}
		else 
		{
			maybeItIsWilbour--;
			event_output += "SSAP_XMLTools:printTriple:NO NEW TRIPLE FOUND!!!\n";//it's not an error here!
		}
		
		//get OLD ASSERTIONS
		triples = xmlTools.getObsoleteResultEventTriple(xml);
		// The same parse and match as above for removed triples, using the "RDF:old:" prefix.
		if(triples != null)
		{
			//new string to be communicated; easier to use
			event_output += "Obsolete Triples List:\n";
			//print the list
			for (int i = 0; i < triples.size(); i++)
			{
				Vector <String> t = triples.get(i);	
				//S:[] P:[] O:[] Otype:[]
				event_output += "                ->" + 
						"  S:[" + xmlTools.triple_getSubject(t) +  "]" + 
						" P:[" + xmlTools.triple_getPredicate(t) + "]" +
						" O:[" + xmlTools.triple_getObject(t) + "]" +
						" Otype:[" + xmlTools.triple_getObjectType(t) + "]" +
						"\n";	
				//Test
				String test_found = "RDF:old:" + xmlTools.triple_getSubject(t) + ":" + xmlTools.triple_getPredicate(t) + ":" + xmlTools.triple_getObject(t) + ":" + xmlTools.triple_getObjectType(t);
				if(expectedResuls.contains(test_found))
				{
					TEST_PASSED++;
					expectedResuls.remove(test_found);
				}
				
			}	
			
			if(triples.size() == 0)
				event_output += "EMPTY LIST\n";
		}
		else 
		{
			maybeItIsWilbour--;
			event_output += "SSAP_XMLTools:printTriple:NO OBSOLETE TRIPLE FOUND!!!\n";//it's not an error (though for deeper tests it is)!
		}
		//=== === === === ===
		
		//ONLY if none ok then check WQL getNewResultEventNode !!!
		//WILBOUR SUBSCRIPTION MODULE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<=======================================
		if(maybeItIsWilbour == 0)
		{
			// The RDF text built so far is discarded; only the WQL section is printed for this
			// event.
			event_output = "\nEVENT_______________________[WILBOUR SUBSCRIPTION]_-\n";
			event_output += "The message:" + xml.replace("\n", "") + "\n"; // removing \n to make it compact at output
			// Each node vector is read as a value and a type, and the keys take the form
			// "WQL:new:value:type".
			Vector <Vector <String> > nodes = xmlTools.getWQLNewResultEventNode(xml);
			if(nodes != null)
			{
				//new string to be communicated; easier to use
				event_output += "New Result Event Node List:\n";
				//print the list
				for (int i = 0; i < nodes.size(); i++)
				{
					Vector <String> n = nodes.get(i);	
					event_output += "                ->" +
							"  Node:Value:[" + xmlTools.node_getValue(n) +  "]" + 
							" Type:[" + xmlTools.node_getType(n)+ "]" +
							"\n";
					//Test
					String test_found = "WQL:new:" + xmlTools.node_getValue(n) + ":" + xmlTools.node_getType(n);
					// The same one-time matching rule as the RDF branch.
					if(expectedResuls.contains(test_found))
					{
						TEST_PASSED++;
						expectedResuls.remove(test_found);
					}
				}
				
				if(nodes.size() == 0)
					event_output += "EMPTY LIST\n";
			}
			
			// Obsolete nodes are matched under the "WQL:old:" prefix.
			nodes = xmlTools.getWQLObsoleteResultEventNode(xml);
			if(nodes != null)
			{
				//new string to be communicated; easier to use
				event_output += "Old Result Event Node List:\n";
				//print the list
				for (int i = 0; i < nodes.size(); i++)
				{
					Vector <String> n = nodes.get(i);	
					event_output += "                ->" + 
							"  Node:Value:[" + xmlTools.node_getValue(n) +  "]" + 
							" Type:[" + xmlTools.node_getType(n) + "]" +
							"\n";	
					//Test
					String test_found = "WQL:old:" + xmlTools.node_getValue(n) + ":" + xmlTools.node_getType(n);
					if(expectedResuls.contains(test_found))
					{
						TEST_PASSED++;
						expectedResuls.remove(test_found);
					}
					
				}	
				
				if(nodes.size() == 0)
					event_output += "EMPTY LIST\n";
		}
		}
		//=== === <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<========================================
		
		event_output += "_______________________________________________EVENT-\n";
		//------------------------------------------------------------------
		System.out.println(event_output);
		
		// Every event, including the initial result, also opens a separate session, inserts the
		// TEST REMOVE ME triple and leaves. removeContentsFromTheSIB removes that triple too.
		KPICore kp_service = new KPICore( HOST, Integer.parseInt(PORT), SSNM);
		// A fresh session is created on every call from the static HOST, PORT and SSNM values, so
		// events also cost a join and a leave.
		kp_service.enable_debug_message();
		kp_service.enable_error_message();
		kp_service.setEventHandler(this);
		print("*****************************\n");
		//JOIN
		print("kp_service Join the SIB...");
		// A failed join is only reported; the handler returns normally without inserting.
		String service_xml = kp_service.join();
		boolean service_ack = xmlTools.isJoinConfirmed(service_xml);
		print("Join confirmed:"+ (service_ack==true?"YES":"NO") + "\n");
		if(!service_ack)
		{
			reportError("kp_service Can not JOIN the SIB");
		}
		else
		{
			// Neither the insert reply nor the leave reply is checked.
			kp_service.insert("TEST", "REMOVE", "ME", URI, LITERAL);
			
			//LEAVE 
			kp_service.leave();
		} 
		
		
	}
	//-end SIBEventHandler---------------------------------------------------------------
	//-executed functions ---------------------------------------------------------------
	
	//insertContentsIntoTheSIB
	boolean insertContentsIntoTheSIB()
	{
		String xml = "";
		boolean ack = false;
		Vector <Vector <String> > triples = null;
		
		//Insert two persons with friendly names
		triples = new Vector <Vector <String> >();
		// The newTriple arguments are subject, predicate, object, subject type and object type.
		triples.add(xmlTools.newTriple("Person_01", "rdf:type", "Person", URI, URI));
		triples.add(xmlTools.newTriple("Person_02", "rdf:type", "Person", URI, URI));
		triples.add(xmlTools.newTriple("Person_01", "HasName", "Alice", URI, LITERAL));
		triples.add(xmlTools.newTriple("Person_02", "HasName", "Bob", URI, LITERAL));
		//
		triples.add(xmlTools.newTriple("Environment_01", "rdf:type", "Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "rdf:type", "Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_01", "HasFriendlyName", "Room_01", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_02", "HasFriendlyName", "Room_02", URI, LITERAL));
		//
		triples.add(xmlTools.newTriple("Environment_01", "ContainsEntity", "Person_01", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "ContainsEntity", "Person_02", URI, URI));
		
		//INSERT
		xml = kp.insert(triples);
		ack = xmlTools.isInsertConfirmed(xml);
		System.out.println("Insert confirmed:"+ (ack==true?"YES":"NO"));
		if(!ack)
			reportError("Can not insert data into the SIB)");
		return ack;
	}
	//removeContentsFromTheSIB
	boolean removeContentsFromTheSIB()
	{
		String xml = "";
		boolean ack = false;
		Vector <Vector <String> > triples = null;
		
		triples = new Vector <Vector <String> >();
		triples.add(xmlTools.newTriple("Person_01", "rdf:type", "Person", URI, URI));
		triples.add(xmlTools.newTriple("Person_02", "rdf:type", "Person", URI, URI));
		triples.add(xmlTools.newTriple("Person_01", "HasName", "Alice", URI, LITERAL));
		triples.add(xmlTools.newTriple("Person_02", "HasName", "Bob", URI, LITERAL));
		//
		triples.add(xmlTools.newTriple("Environment_01", "rdf:type", "Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "rdf:type", "Environment", URI, URI));
		triples.add(xmlTools.newTriple("Environment_01", "HasFriendlyName", "Room_01", URI, LITERAL));
		triples.add(xmlTools.newTriple("Environment_02", "HasFriendlyName", "Room_02", URI, LITERAL));
		//
		triples.add(xmlTools.newTriple("Environment_01", "ContainsEntity", "Person_01", URI, URI));
		triples.add(xmlTools.newTriple("Environment_02", "ContainsEntity", "Person_02", URI, URI));
		triples.add(xmlTools.newTriple("TEST", "REMOVE", "ME", URI, LITERAL));
		//REMOVE
		xml = kp.remove(triples);
		ack = xmlTools.isRemoveConfirmed(xml);
		System.out.println("Remove confirmed:"+ (ack==true?"YES":"NO"));
		if(!ack)
			reportError("Can not remove triples from the SIB)");
		return ack;
	}
	//-end executed functions-------------------------------------------------------------
}
//-end dem class-----------------------------------------------------------------------------
