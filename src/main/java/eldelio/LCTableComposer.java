/*
 * Rebuilds the access-restriction entries in the SIB named by SIBName by reading the protection
 * graph back and inserting each protection again under its own owner's node ID. BuildLCTable
 * joins, then collects every subject of a Has_Owner triple together with its owner. For each of
 * these it finds the entity that points to it through Has_Access_Restriction and the properties it
 * lists through Has_Target, then calls InsertProtection_Pfix. The instance vectors are filled in
 * step and read by position, so index i in each of them describes the same protection.
 * InsertProtection, RemoveProtection and printStatus are helpers that take an already joined
 * KPICore.
 */
package eldelio;

import java.util.Vector;

import sofia_kp.KPICore;
import sofia_kp.SSAP_XMLTools;

public class LCTableComposer {
	/**
	 * ProtectionEntities and EntityOwners are appended together from the same Has_Owner triple, so
	 * index i pairs a protection URI with its owner ID, and EntitiesProtected gets exactly one
	 * entry per protection in the second pass.
	 */
	Vector<String> ProtectionEntities = new Vector<String>();
	Vector<String> EntityOwners  = new Vector<String>();
	/**
	 * Scratch list for one protection at a time: it is filled from that protection's Has_Target
	 * query and cleared right after the re-insert.
	 */
	Vector<String> OwnedProperties  = new Vector<String>();
	Vector<String> EntitiesProtected = new Vector<String>();
	
	// AR Property = Access Restrictions
	
	private String AR_Property  = "http://ProtectionOntology.org#Has_Access_Restriction";
	private String AR_Owner  = "http://ProtectionOntology.org#Has_Owner";
	private String AR_Target  = "http://ProtectionOntology.org#Has_Target";
	
	/**
	 * Expects host, port and SIB name as the three arguments; a non-numeric port makes
	 * Integer.parseInt throw NumberFormatException before any connection is made.
	 */
	public static void main(String argv[]){
		LCTableComposer me = new LCTableComposer();
		me.BuildLCTable(argv[0], Integer.parseInt(argv[1]), argv[2]);
		
		
	}
	
public void BuildLCTable(String host, int port, String SIBName){
		
		KPICore kp=null;
		
		
		kp=new KPICore(host, port, SIBName);
		SSAP_XMLTools xmlTools=new SSAP_XMLTools(null, null, null);
		boolean ack=false;
		
		String xml = kp.join();
		System.out.print("Join confirmed:"+(xmlTools.isJoinConfirmed(xml)?"YES":"NO")+"\n");
			
		/*im looking for all the protection entities and their owners*/
		
		 String xml_1 = kp.queryRDF(null, AR_Owner, null, "URI", "URI");
	     ack=xmlTools.isQueryConfirmed(xml_1);
	     System.out.println("Query Normal graph confirmed:"+(ack?"YES":"NO"));

	     // Each result row is a vector of subject, predicate, object and object type at indices 0
	     // to 3; a protection with two Has_Owner triples is added twice and so processed twice
	     // below.
	     Vector <Vector<String>> rdf_result= xmlTools.getQueryTriple(xml_1);
		 for (int i=0; i<rdf_result.size(); i++){
			   
			   System.out.println("  S:["+rdf_result.elementAt(i).get(0)+"] P:["+ rdf_result.elementAt(i).get(1)+"] O:["+ rdf_result.elementAt(i).get(2)
		    		   +"] Otype:["+ rdf_result.elementAt(i).get(3)+"]");
			   
			   ProtectionEntities.add(rdf_result.elementAt(i).get(0));
  		       EntityOwners.add(rdf_result.elementAt(i).get(2));
  		       
		   }
		
		   /*im looking for all the entity being protected starting from the protection entities*/
		
		 for (int i=0; i<ProtectionEntities.size(); i++){
				 
			 // Asks which subject has this protection as the object of Has_Access_Restriction;
			 // only the first returned row is read, so a protection shared by several entities
			 // records just one of them.
			 String xml_2 = kp.queryRDF(null, AR_Property, ProtectionEntities.elementAt(i), "URI", "URI");
		     ack=xmlTools.isQueryConfirmed(xml_2);
		     System.out.println("Query confirmed:"+(ack?"YES":"NO"));
		     
		     if (ack)
		     { Vector <Vector<String>> rdf_result2= xmlTools.getQueryTriple(xml_2);
		       System.out.println("  S:["+rdf_result2.elementAt(0).get(0)+"] P:["+ rdf_result2.elementAt(0).get(1)+"] O:["+ rdf_result2.elementAt(0).get(2)
		    		   +"] Otype:["+ rdf_result2.elementAt(0).get(3)+"]");
		       EntitiesProtected.add(rdf_result2.elementAt(0).get(0));
		     } 
		     
		     else {
		    	 // This pass only reads, so stopping here with status 1 leaves the SIB unchanged.
		    	 System.out.println("Error during the procedure while retriving protected entites, the KP must be restarted or the procedure can be not performed");
		    	 System.exit(1);
		     }
		     
		 }
		 
		 /*I take all the properties owned by the entity*/
		 
		 for (int i=0; i<ProtectionEntities.size(); i++){
			 
			 // Target objects are requested as literals, matching how the insert helpers write
			 // Has_Target values.
			 String xml_3 = kp.queryRDF(ProtectionEntities.elementAt(i), AR_Target, null, "URI", "literal");
		     ack=xmlTools.isQueryConfirmed(xml_3);
		     System.out.println("Query confirmed:"+(ack?"YES":"NO"));
		     
		     if (ack)
		     { Vector <Vector<String>> rdf_result3= xmlTools.getQueryTriple(xml_3);
		       for (int j=0; j<rdf_result3.size(); j++){
		    	 System.out.println("  S:["+rdf_result3.elementAt(j).get(0)+"] P:["+ rdf_result3.elementAt(j).get(1)+"] O:["+ rdf_result3.elementAt(j).get(2)
		    		   +"] Otype:["+ rdf_result3.elementAt(j).get(3)+"]");
		    	 OwnedProperties.add(rdf_result3.elementAt(j).get(2));
		       }
		     } 
		     
		     else {
		    	 // Protections handled in earlier iterations of this loop have already been
		    	 // re-inserted, so exiting here leaves only part of the set rebuilt.
		    	 System.out.println("Error during the procedure while retrieving target properties, the KP MUST be restarted or the SIB could be in an inconsistent state");
		    	 System.exit(1);
		     }
		     
		     // act as the owner of the protection entity to insert the protection again
	    	 
	    	 kp.setNodeID(EntityOwners.elementAt(i));
	    	 
	    	 //call the insertion method with the particularity of having the id already
	    	 
	    	 if (!InsertProtection_Pfix(kp, EntitiesProtected.elementAt(i), OwnedProperties, ProtectionEntities.elementAt(i)))
	    		 System.out.println("Error during the procedure while re-inserting the protection entity "+ProtectionEntities.elementAt(i));
	    	 
	    	 // Clearing after the insert keeps one protection's targets out of the next; the node
	    	 // ID set on kp stays in place until the next iteration overwrites it.
	    	 OwnedProperties.clear();
	    	
		 }
		
	}
	
    public boolean InsertProtection(KPICore kp, String EntityI, Vector<String> properties)
    {
    	
    	Vector <Vector<String>> triples=new Vector<Vector<String>>();
    	SSAP_XMLTools xmlTools=new SSAP_XMLTools(null, null, null);
    	
    	String xml = "";
        boolean ack=false;
    	
    	// I will associate a different UID for each entity being part of a different protection
    	
    	String Protection_Entity = "http://"+Double.toString(Math.random());
    	
    	triples.add(xmlTools.newTriple(EntityI, AR_Property, Protection_Entity,  "URI","URI"));
    	triples.add(xmlTools.newTriple(Protection_Entity, AR_Owner, kp.nodeID,  "URI","literal"));
    	
    	for(int i=0; i < properties.size(); i++)
    		triples.add(xmlTools.newTriple(Protection_Entity, AR_Target, properties.elementAt(i),  "URI","literal"));
    	
    	xml = kp.insert(triples);
    	ack=xmlTools.isInsertConfirmed(xml);
    	
    	// The result is exactly the broker's insert confirmation.
    	if (ack)
    		return true;
    	
    	else
    	    return false;
    }
	
    // Variant that uses an already known protection entity
    
    public boolean InsertProtection_Pfix(KPICore kp, String EntityI, Vector<String> properties, String Protection_Entity)
    {
    	
    	// Same triple layout as InsertProtection, but it reuses the protection URI passed in, so
    	// the re-inserted entries keep their existing ID; the owner is read from kp.nodeID, which
    	// BuildLCTable sets to the stored owner beforehand.
    	Vector <Vector<String>> triples=new Vector<Vector<String>>();
    	SSAP_XMLTools xmlTools=new SSAP_XMLTools(null, null, null);
    	
    	String xml = "";
        boolean ack=false;
    	
    	triples.add(xmlTools.newTriple(EntityI, AR_Property, Protection_Entity,  "URI","URI"));
    	triples.add(xmlTools.newTriple(Protection_Entity, AR_Owner, kp.nodeID,  "URI","literal"));
    	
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
     * Builds the same triple shape as InsertProtection, with a freshly drawn random protection
     * URI, and sends it through kp.remove; it returns the broker's remove confirmation.
     */
    public boolean RemoveProtection(KPICore kp, String EntityI, Vector<String> properties)
    {
            	
    	Vector <Vector<String>> triples=new Vector<Vector<String>>();
    	SSAP_XMLTools xmlTools=new SSAP_XMLTools(null, null, null);
    	
    	String xml = "";
        boolean ack=false;
    	
        // I will associate a different UID for each entity being part of a different protection
    	
    	String Protection_Entity = "http://"+Double.toString(Math.random());
    	
    	triples.add(xmlTools.newTriple(EntityI, AR_Property, Protection_Entity,  "URI","URI"));
    	triples.add(xmlTools.newTriple(Protection_Entity, AR_Owner, kp.nodeID,  "URI","literal"));
    	
    	for(int i=0; i < properties.size(); i++)
    		triples.add(xmlTools.newTriple(Protection_Entity, AR_Target, properties.elementAt(i),  "URI","literal"));
    	
    	xml = kp.remove(triples);
    	ack=xmlTools.isRemoveConfirmed(xml);
    	
    	if (ack)
    		return true;
    	
    	else
    	    return false;
      }
    
    /**
     * Dumps the whole SIB with two full wildcard queries, one asking for URI objects and one for
     * literal objects; a failed query is only reported, and printing still goes on.
     */
    public void printStatus(KPICore kp)
    {
		/*printing all the triples of the SIB*/
		
		 String xml_1 = "";
		 String xml_2 = "";
	     boolean ack=false;
	     
	     SSAP_XMLTools xmlTools=new SSAP_XMLTools(null, null, null);
	     
		 xml_1 = kp.queryRDF(null, null, null, "URI", "URI");
	     ack=xmlTools.isQueryConfirmed(xml_1);
	     if (!ack)
	     {
	    	 System.out.println("Can not make the RDF query 1");
	     }

         xml_2 = kp.queryRDF(null, null, null, "URI", "literal");
	     ack=xmlTools.isQueryConfirmed(xml_2);
	     if (!ack)
	     {
	    	 System.out.println("Can not make the RDF query 1");
	     }  
	     
	     Vector <Vector<String>> rdf_result= xmlTools.getQueryTriple(xml_1);
		 for (int i=0; i<rdf_result.size(); i++){
			   
			   System.out.println("  S:["+rdf_result.elementAt(i).get(0)+"] P:["+ rdf_result.elementAt(i).get(1)+"] O:["+ rdf_result.elementAt(i).get(2)
		    		   +"] Otype:["+ rdf_result.elementAt(i).get(3)+"]");
		}
		 
		 Vector <Vector<String>> rdf_result2= xmlTools.getQueryTriple(xml_2);
		 for (int i=0; i<rdf_result2.size(); i++){
			   
			   System.out.println("  S:["+rdf_result2.elementAt(i).get(0)+"] P:["+ rdf_result2.elementAt(i).get(1)+"] O:["+ rdf_result2.elementAt(i).get(2)
		    		   +"] Otype:["+ rdf_result2.elementAt(i).get(3)+"]");
		}
	     
    }
}
