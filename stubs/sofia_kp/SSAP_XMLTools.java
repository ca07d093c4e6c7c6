/*
 * STAND-IN: a small replacement of the KP library's message tools, written from what the
 * programs of this project call. It reads the replies of the SIB stand-in (package sib) and
 * holds the plain XML format that both ends use.
 *
 * A message is one <message> element: transaction_type, message_type, transaction_id, node_id,
 * space_id, then its parameters. A triple is <triple type="uri|literal"><s/><p/><o/></triple>
 * (a missing s, p or o stands for any value), a node is <node type="uri|literal">value</node>.
 * A reply holds <status>SUCCESS</status> or <status>FAILURE</status>.
 */
package sofia_kp;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SSAP_XMLTools {

	public static final String END = "</message>";

	public SSAP_XMLTools(String subscriptionID, String nodeID, String spaceID) {
	}

	// -----------------------------------
	// Triples and nodes
	// -----------------------------------

	/** "uri" in any case means a URI; any other type string means a literal. */
	public static String type(String type) {
		return "uri".equalsIgnoreCase(type) ? "uri" : "literal";
	}

	/** A row as the query replies give it: subject, predicate, object, object type. */
	public Vector<String> newTriple(String s, String p, String o, String sType, String oType) {
		Vector<String> t = new Vector<String>();
		t.add(s);
		t.add(p);
		t.add(o);
		t.add(type(oType));
		return t;
	}

	public String triple_getSubject(Vector<String> t) {
		return t.get(0);
	}

	public String triple_getPredicate(Vector<String> t) {
		return t.get(1);
	}

	public String triple_getObject(Vector<String> t) {
		return t.get(2);
	}

	public String triple_getObjectType(Vector<String> t) {
		return t.get(3);
	}

	public String node_getType(Vector<String> n) {
		return n.get(0);
	}

	public String node_getValue(Vector<String> n) {
		return n.get(1);
	}

	// -----------------------------------
	// Replies
	// -----------------------------------

	public boolean isJoinConfirmed(String xml) {
		return confirmed(xml, "JOIN");
	}

	public boolean isLeaveConfirmed(String xml) {
		return confirmed(xml, "LEAVE");
	}

	public boolean isInsertConfirmed(String xml) {
		return confirmed(xml, "INSERT");
	}

	public boolean isRemoveConfirmed(String xml) {
		return confirmed(xml, "REMOVE");
	}

	public boolean isUpdateConfirmed(String xml) {
		return confirmed(xml, "UPDATE");
	}

	public boolean isQueryConfirmed(String xml) {
		return confirmed(xml, "QUERY");
	}

	public boolean isSubscriptionConfirmed(String xml) {
		return confirmed(xml, "SUBSCRIBE");
	}

	public String getSubscriptionID(String xml) {
		return text(parse(xml), "subscription_id");
	}

	/** The rows of a query reply; empty for "" or a failure. */
	public Vector<Vector<String>> getQueryTriple(String xml) {
		Vector<Vector<String>> rows = isQueryConfirmed(xml) ? readTriples(parse(xml)) : null;
		return rows == null ? new Vector<Vector<String>>() : rows;
	}

	public void printTriple(String xml) {
		for (Vector<String> t : getQueryTriple(xml))
			System.out.println("  S:[" + t.get(0) + "] P:[" + t.get(1) + "] O:[" + t.get(2)
					+ "] Otype:[" + t.get(3) + "]");
	}

	/** The nodes of a VALUES or NODE TYPES reply; null when the reply holds none. */
	public Vector<Vector<String>> getWQLResultNode(String xml) {
		return readNodes(parse(xml));
	}

	/** "TRUE" or "FALSE" for a RELATED, IS TYPE or IS SUB-TYPE reply, else null. */
	public String getWQLTrueFalseResultEventNode(String xml) {
		return text(parse(xml), "true_false");
	}

	/** The new triples of an RDF indication; null when the message holds no triple results. */
	public Vector<Vector<String>> getNewResultEventTriple(String xml) {
		return readTriples(child(parse(xml), "new"));
	}

	public Vector<Vector<String>> getObsoleteResultEventTriple(String xml) {
		return readTriples(child(parse(xml), "obsolete"));
	}

	public Vector<Vector<String>> getWQLNewResultEventNode(String xml) {
		return readNodes(child(parse(xml), "new"));
	}

	public Vector<Vector<String>> getWQLObsoleteResultEventNode(String xml) {
		return readNodes(child(parse(xml), "obsolete"));
	}

	private static boolean confirmed(String xml, String transaction) {
		Element m = parse(xml);
		return transaction.equals(text(m, "transaction_type")) && "SUCCESS".equals(text(m, "status"));
	}

	// -----------------------------------
	// The message format, shared with the SIB stand-in
	// -----------------------------------

	public static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The element, or "" for a null value. */
	public static String element(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + esc(value.toString()) + "</" + name + ">";
	}

	public static String triples(Vector<Vector<String>> rows) {
		StringBuilder b = new StringBuilder("<triples>");
		for (Vector<String> t : rows)
			b.append("<triple type=\"").append(t.get(3)).append("\">").append(element("s", t.get(0)))
					.append(element("p", t.get(1))).append(element("o", t.get(2))).append("</triple>");
		return b.append("</triples>").toString();
	}

	public static String nodes(Vector<Vector<String>> nodes) {
		StringBuilder b = new StringBuilder("<nodes>");
		for (Vector<String> n : nodes)
			b.append("<node type=\"").append(n.get(0)).append("\">").append(esc(n.get(1))).append("</node>");
		return b.append("</nodes>").toString();
	}

	/** The root element of a message, or null for "" or text that is no message. */
	public static Element parse(String xml) {
		if (xml == null || xml.length() == 0)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The first child element with this name, or null (also for a null parent). */
	public static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	public static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}

	/** The rows of the <triples> child, missing values as null; null when there is no such child. */
	public static Vector<Vector<String>> readTriples(Element parent) {
		Element list = child(parent, "triples");
		if (list == null)
			return null;
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element t = (Element) n;
				Vector<String> row = new Vector<String>();
				row.add(text(t, "s"));
				row.add(text(t, "p"));
				row.add(text(t, "o"));
				row.add(type(t.getAttribute("type")));
				rows.add(row);
			}
		return rows;
	}

	/** The nodes of the <nodes> child, type then value; null when there are none. */
	public static Vector<Vector<String>> readNodes(Element parent) {
		Element list = child(parent, "nodes");
		Vector<Vector<String>> nodes = new Vector<Vector<String>>();
		for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Vector<String> node = new Vector<String>();
				node.add(type(((Element) n).getAttribute("type")));
				node.add(n.getTextContent());
				nodes.add(node);
			}
		return nodes.size() == 0 ? null : nodes;
	}

	/** Reads one message from a connection; null when it closes first. */
	public static String read(Reader in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			b.append((char) c);
			if (c == '>' && b.length() >= END.length() && b.substring(b.length() - END.length()).equals(END))
				return b.toString();
		}
		return null;
	}
}
