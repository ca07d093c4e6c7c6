/*
 * Runs a fixed scenario against a SIB to exercise access-restriction protections on one test
 * subject. It inserts plain triples and adds protections under an owner ID. It then switches the
 * shared kp to a second ID to try inserts, removals and protections, switches back to remove
 * protections, and prints the graph after each step. InsertProtection and RemoveProtection build
 * the protection triples. printStatus splits the subject's triples into normal rows and
 * Has_Access_Restriction rows, then lists every Has_Owner and Has_Target triple. Whose name each
 * step acts under depends only on the last setNodeID call on kp, so those calls must stay ahead of
 * the steps they cover.
 */
package eldelio;

import java.util.Vector;

import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;

public class MainClass {

	/**
	 * These predicate URIs are the same strings LCTableComposer uses, so protections written here
	 * are the ones it reads back.
	 */
	private String AR_Property  = "http://ProtectionOntology.org#Has_Access_Restriction";
	private String AR_Owner  = "http://ProtectionOntology.org#Has_Owner";
	private String AR_Target  = "http://ProtectionOntology.org#Has_Target";
	
	
	/**
	 * kp and xmlTools are shared by run, the helpers and printStatus; printStatus reads the
	 * xmlTools field, so run must assign it before the first status print.
	 */
	KPICore kp=null;
	String host="127.0.0.1";
	int port=10010;
	String SIBName="X";
	SSAP_XMLTools xmlTools;
	
	public static void main(String argv[]){
		MainClass me = new MainClass();
		me.run();
		
	}
	
	public void run(){

	     kp=new KPICore(host, port, SIBName);
		 // The node ID is set before join and is later written as the Has_Owner object of every
		 // protection made while it is active.
		 kp.setNodeID("BERTRAND-ID");
		 
		 
		 xmlTools=new SSAP_XMLTools(null, null, null);   
		 
		 kp.join();
		 
		 
		 ////////////// test con il singolo insert ////////////
		 Vector <String> properties_1=new Vector<String>();  // properties
		 Vector <Vector<String>> triples_1=new Vector<Vector<String>>();  // triples

	
		////////////////////  INSERT THE NORMAL TRIPLES/////////////////////////

         xmlTools=new SSAP_XMLTools(null, null, null);   
		 
		 String xml = "";
	     boolean ack=false;
		 
		 // The first triple's object is typed as a URI and the second's as a literal, so both
		 // query forms used by printStatus have rows to return.
		 triples_1.add(xmlTools.newTriple("Bertrand", "is", "Normal",  "URI","URI"));
		     
		 triples_1.add(xmlTools.newTriple("Bertrand", "likes", "Sport",  "URI","literal"));
		 
		 xml = kp.insert(triples_1);
		 
		 ack=xmlTools.isInsertConfirmed(xml);
		 System.out.println("--->kp.insert(triples):\n"+xml);
		 System.out.println("isInsertConfirmed="+(ack?"TRUE":"FALSE"));
		 // triples_1 is reused for every later insert and remove, so it is cleared after each call
		 // to keep earlier triples from being sent again.
		 triples_1.clear();
		 
		
		 /*
		  * LETS BEGIN
		  * 
		  * */
		 
		 
		 printStatus("INIT: only normal graph here", kp);
		 
		 /*INSERTING SOME PROTECTION... YEAH*/
		 
		 
		 properties_1.add("is");
		 properties_1.add("eats");
		 // The three calls that follow create three separate protection entities, each with its
		 // own random URI, covering five target properties in total: is, eats, likes, reads and
		 // looks.
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 properties_1.clear();
		 properties_1.add("likes");
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 properties_1.clear();
		 properties_1.add("reads");
		 properties_1.add("looks");
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 properties_1.clear();
		 
		 printStatus("END ADD PROTECTION: five protection of the same owner", kp);

		 /* ADD A TRIPLE PROTECTED WITH ANOTHER PROTECTION.. MUAHAHAH.. */
		 
		
		 String ownerID= kp.nodeID;
		 
		 // The owner's ID is kept in ownerID so that Test3 and Test5 can switch back; from here on
		 // kp acts under this second ID.
		 String maliciousID = "malicious-ID";
		 
		 kp.setNodeID(maliciousID);
		 // Inserts a triple whose property is listed in one of the owner's protections while
		 // acting under the second ID; the message printed after Test1 expects the graph to stay
		 // unchanged.
		 triples_1.add(xmlTools.newTriple("Bertrand", "is", "AB_Normal",  "URI","URI"));
		 xml = kp.insert(triples_1);
		 
		 ack=xmlTools.isInsertConfirmed(xml);
		 System.out.println("--->kp.insert(triples):\n"+xml);
		 System.out.println("isInsertConfirmed="+(ack?"TRUE":"FALSE"));
		 triples_1.clear();
		 
		 /////////// Test1 ///////////////////////////
		 
		 triples_1.clear();
		 System.out.println("This shoud be equal to the previous one because no triple is added");
		 printStatus("END Test1", kp);
		 
		 /////////// Test2 ///////////////////////////
		 
		 triples_1.add(xmlTools.newTriple("Bertrand", "is", "Normal",  "URI","URI"));
		 // Removes the owner's own triple while still under the second ID; the expected outcome
		 // printed below is again no change.
		 xml = kp.remove(triples_1);
		 ack=xmlTools.isRemoveConfirmed(xml);
		 triples_1.clear();
		 System.out.println("This shoud be equal to the previous one because no triple is deleted");
		 printStatus("END Test2", kp);
		 
		 /////////// Test3 ///////////////////////////
		 
		 kp.setNodeID(ownerID);
		 // Back under the owner ID, this inserts a triple on reads, which the owner's third
		 // protection covers; the expected outcome is one more normal triple.
		 triples_1.add(xmlTools.newTriple("Bertrand", "reads", "Books",  "URI","URI"));
		 xml = kp.insert(triples_1);
		 ack=xmlTools.isInsertConfirmed(xml);
		 triples_1.clear();
		 System.out.println("One more normal triple here");
		 printStatus("END Test3: an add by the entity owner", kp);
		 
		// //////////////////////////// TEST 4 //////////////////////////////////////
		 
		 kp.setNodeID(maliciousID);
		 
		 // Under the second ID this protects is, already covered by the owner, and then a property
		 // no one protects; the status label expects only the second protection to be accepted.
		 properties_1.add("is");
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 properties_1.clear();
		 properties_1.add("maliciousProtectionValid");
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 
		 
		 System.out.println("One more protection with a different P and owner");
		 printStatus("END Test4: i tried to add a protection i cannot add (is) and a valid one (maliciousProtectionValid) here two different protection entities", kp);
		 
		//////////////////////////// TEST 5 //////////////////////////////////////
		 
		 kp.setNodeID(ownerID);
		 
		 
		 properties_1.clear();
		 properties_1.add("reads");
		 // Removals now run under the owner ID again; across this call and the next, the printed
		 // text expects three target rows fewer.
		 RemoveProtection(kp, "Bertrand", properties_1);
		 
		 properties_1.clear();
		 properties_1.add("reads");
		 properties_1.add("looks");
		 properties_1.add("is");
		 RemoveProtection(kp, "Bertrand", properties_1);
		 
		 System.out.println("Less protectionr 3 rows deleted ");
		 printStatus("END Test5 on removal protection", kp);
		 
		//////////////////////////// TEST 6 //////////////////////////////////////
		 
		 // Removing singe triple (this was added by the KP owner)
		 triples_1.add(xmlTools.newTriple("Bertrand", "is", "Normal",  "URI","URI"));
		 // Removes the owner's original triple on is, whose protection the Test5 removal listed.
		 xml = kp.remove(triples_1);
		 ack=xmlTools.isRemoveConfirmed(xml);
		 triples_1.clear();
		 System.out.println("One normal triple deleted");
		 printStatus("END Test6 on removal triple without protection but protected before", kp);
		 
		//////////////////////////// TEST 7 //////////////////////////////////////
		 
		 // Removing  the protections from owner, also the entity-Bertrand must see is as normal
		 System.out.println("TEST 7");
		 properties_1.clear();
		 properties_1.add("likes");
		 properties_1.add("eats");
		 // Lists the remaining two of the owner's targets, likes and eats, so that after this call
		 // the owner should hold no protections.
		 RemoveProtection(kp, "Bertrand", properties_1);
		 
		 printStatus("END Test7 on complete protection removal", kp);
		 
		 System.out.println(" - END TEST - ");
		 
		//////////////////////////// TEST 8 //////////////////////////////////////
		 
		 // The malicious KP inserts its protection once more
		 kp.setNodeID(maliciousID);
		 System.out.println("TEST 8");
		 
		 // Under the second ID again, this re-adds the protection that was accepted in Test4, to
		 // see how it shows after the owner's removals.
		 properties_1.clear();
	     properties_1.add("maliciousProtectionValid");
		 InsertProtection(kp, "Bertrand", properties_1);
		 
		 printStatus("END Test8 on complete protection removal", kp);
		 
		 System.out.println(" - END TEST - ");
		 
		 
	    
}
	
    /**
     * Same triple layout as the helper in LCTableComposer, except that the owner object is typed
     * as a URI rather than a literal; it also replaces the shared xmlTools field with a new
     * instance.
     */
    public boolean InsertProtection(KPICore kp, String EntityI, Vector<String> properties)
    {
    	
    	Vector <Vector<String>> triples=new Vector<Vector<String>>();
    	xmlTools=new SSAP_XMLTools(null, null, null);
        String xml = "";
        boolean ack=false;
        String Protection_Entity;
    	
    	// I will associate a different UID for each entity being part of a different protection
    	
    	Protection_Entity = "http://"+Double.toString(Math.random());
    	
    	triples.add(xmlTools.newTriple(EntityI, AR_Property, Protection_Entity,  "URI","URI"));
    	triples.add(xmlTools.newTriple(Protection_Entity, AR_Owner, kp.nodeID,  "URI","URI"));
    	
    	for(int i=0; i < properties.size(); i++)
    		triples.add(xmlTools.newTriple(Protection_Entity, AR_Target, properties.elementAt(i),  "URI","literal"));
    	
    	xml = kp.insert(triples);
    	ack=xmlTools.isInsertConfirmed(xml);
    	
    	if (ack)
    		return true;
    	
    	else
    	    return false;
    }
	
    
    /**
     * Mirrors InsertProtection but sends the triples through kp.remove; the protection URI is
     * drawn fresh on every call rather than looked up, and it returns the broker's remove
     * confirmation.
     */
    public boolean RemoveProtection(KPICore kp, String EntityI, Vector<String> properties)
    {
    	
    	Vector <Vector<String>> triples=new Vector<Vector<String>>();
    	xmlTools=new SSAP_XMLTools(null, null, null);
        String xml = "";
        boolean ack=false;
        String Protection_Entity;
    	
        // I will associate a different UID for each entity being part of a different protection
    	
    	Protection_Entity = "http://"+Double.toString(Math.random());
    	
    	triples.add(xmlTools.newTriple(EntityI, AR_Property, Protection_Entity,  "URI","URI"));
    	triples.add(xmlTools.newTriple(Protection_Entity, AR_Owner, kp.nodeID,  "URI","URI"));
    	
    	for(int i=0; i < properties.size(); i++)
    		triples.add(xmlTools.newTriple(Protection_Entity, AR_Target, properties.elementAt(i),  "URI","literal"));
    	
    	xml = kp.remove(triples);
    	ack=xmlTools.isRemoveConfirmed(xml);
    	
    	if (ack)
    		return true;
    	
    	else
    	    return false;
    	
    }
    public void printStatus(String StepName, KPICore kp)
    {
     	//TRIPLE PROTECTED, PROTECTION IS ANOTHER ENTITY		
		 String xml_1 = "";
		 String xml_2 = "";
		 String xml_3 = "";
		 
	     boolean ack=false;
		 
		 // NORMAL GRAPH
		 
		 System.out.println("PRINTING STATUS #"+StepName+": Normal Graph\n");
		 

		 // One query fetches every triple of the test subject; the two loops below split these
		 // rows on whether the predicate equals AR_Property, ignoring case.
		 xml_1 = kp.queryRDF("Bertrand", null, null, "URI", "URI");
		 ack=xmlTools.isQueryConfirmed(xml_1);
		 System.out.println("Query Normal graph confirmed:"+(ack?"YES":"NO"));
		 if (!ack)
	     {
	    	 System.out.println("Can not make the RDF query ");
	     }
		 
		 Vector <Vector<String>> rdf_result= xmlTools.getQueryTriple(xml_1);
		 
		 
		 // The loop bound calls getQueryTriple(xml_1) again, which yields the same rows as
		 // rdf_result, so its size matches the vector being indexed.
		 for (int i=0; i< xmlTools.getQueryTriple(xml_1).size(); i++){
			   if (!rdf_result.elementAt(i).elementAt(1).equalsIgnoreCase(AR_Property))
			   {				  
			   System.out.println("  S:["+rdf_result.elementAt(i).get(0)+"] P:["+ rdf_result.elementAt(i).get(1)+"] O:["+ rdf_result.elementAt(i).get(2)
		    		   +"] Otype:["+ rdf_result.elementAt(i).get(3)+"]");
			   }
		}
		 
		 System.out.println("ProtectionGraph: Entities and Owners");
		 for (int i=0; i< xmlTools.getQueryTriple(xml_1).size(); i++){
			   if (rdf_result.elementAt(i).elementAt(1).equalsIgnoreCase(AR_Property))
			   {	
			   System.out.println("  S:["+rdf_result.elementAt(i).get(0)+"] P:["+ rdf_result.elementAt(i).get(1)+"] O:["+ rdf_result.elementAt(i).get(2)
		    		   +"] Otype:["+ rdf_result.elementAt(i).get(3)+"]");
			   }
		}
		 
		 // Lists every Has_Owner triple in the SIB, not just the test subject's; a failed query is
		 // only reported, and the loop still runs on whatever the reply parses to.
		 xml_2 = kp.queryRDF(null, AR_Owner, null, "URI", "URI");
		 ack=xmlTools.isQueryConfirmed(xml_2);
		 System.out.println("Query1 Protection graph confirmed:"+(ack?"YES":"NO"));
		 if (!ack)
	     {
	    	 System.out.println("Can not make the RDF query ");
	     }
		 
		 Vector <Vector<String>> rdf_result_2= xmlTools.getQueryTriple(xml_2);
		 for (int i=0; i< xmlTools.getQueryTriple(xml_2).size(); i++){
				  
				   System.out.println("  S:["+rdf_result_2.elementAt(i).get(0)+"] P:["+ rdf_result_2.elementAt(i).get(1)+"] O:["+ rdf_result_2.elementAt(i).get(2)
			    		   +"] Otype:["+ rdf_result_2.elementAt(i).get(3)+"]");
			}
		 
		 System.out.println("ProtectionGraph:Targets");
		 
		 // Lists every Has_Target triple; the object type is passed exactly as the string shown
		 // here.
		 xml_3 = kp.queryRDF(null, AR_Target, null, "URI", "literl");
		 ack=xmlTools.isQueryConfirmed(xml_3);
		 System.out.println("Query2 Protection graph confirmed:"+(ack?"YES":"NO"));
		 if (!ack)
	     {
	    	 System.out.println("Can not make the RDF query ");
	     }
		 
		 Vector <Vector<String>> rdf_result_3= xmlTools.getQueryTriple(xml_3);
		 for (int i=0; i< xmlTools.getQueryTriple(xml_3).size(); i++){
				  
				   System.out.println("  S:["+rdf_result_3.elementAt(i).get(0)+"] P:["+ rdf_result_3.elementAt(i).get(1)+"] O:["+ rdf_result_3.elementAt(i).get(2)
			    		   +"] Otype:["+ rdf_result_3.elementAt(i).get(3)+"]");
			}
		 
		 System.out.println("END STATUS #"+StepName+": Normal Graph\n");

	
    }
}
