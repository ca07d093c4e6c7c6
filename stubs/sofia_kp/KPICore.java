/*
 * STAND-IN: a small replacement of the KP library's client core, written from what the programs
 * of this project call. Each request is one message on a new TCP connection to the SIB, answered
 * by one reply; a subscription keeps its connection open and hands each indication to the event
 * handler on a daemon thread. Every call returns the SIB's reply, or "" when none comes back.
 */
package sofia_kp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import static sofia_kp.SSAP_XMLTools.element;
import static sofia_kp.SSAP_XMLTools.esc;
import static sofia_kp.SSAP_XMLTools.triples;

/**
 * Request methods build the parameter XML, and send() wraps it through message() with the next
 * transaction number and the current nodeID and SIBName, writes it on a fresh socket via
 * connect(), and reads one reply through receive(). subscribe() does the same but leaves the
 * socket open when the reply confirms, and a reader thread loops on receive() until the stream
 * ends. That thread reads the handler field at each indication, so a handler set after subscribing
 * still gets later indications. Failures print only while the errors flag is on, and debug echoes
 * every message sent or received.
 */
public class KPICore {

	public String nodeID = "KP-" + UUID.randomUUID();

	private String host;
	private int port;
	private String SIBName;
	private boolean debug = false;
	private boolean errors = true;
	private AtomicInteger transactionID = new AtomicInteger();
	private iKPIC_subscribeHandler handler;
	private SSAP_XMLTools xmlTools = new SSAP_XMLTools(null, null, null);

	public KPICore(String host, int port, String SIBName) {
		this.host = host;
		this.port = port;
		this.SIBName = SIBName;
	}

	/** Every later message carries this ID; no new join is needed. */
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public void setEventHandler(iKPIC_subscribeHandler handler) {
		this.handler = handler;
	}

	public void enable_debug_message() {
		debug = true;
	}

	public void disenable_debug_message() {
		debug = false;
	}

	public void enable_error_message() {
		errors = true;
	}

	public void disenable_error_message() {
		errors = false;
	}

	// -----------------------------------
	// Requests
	// -----------------------------------

	public String join() {
		return send("JOIN", "");
	}

	public String leave() {
		return send("LEAVE", "");
	}

	public String insert(Vector<Vector<String>> triples) {
		return send("INSERT", "<insert>" + triples(triples) + "</insert>");
	}

	public String insert(String s, String p, String o, String sType, String oType) {
		return insert(one(s, p, o, sType, oType));
	}

	public String remove(Vector<Vector<String>> triples) {
		return send("REMOVE", "<remove>" + triples(triples) + "</remove>");
	}

	/** Inserts the first triple and removes the second in one transaction. */
	public String update(String s, String p, String o, String sType, String oType,
			String s2, String p2, String o2, String sType2, String oType2) {
		return send("UPDATE", "<insert>" + triples(one(s, p, o, sType, oType)) + "</insert><remove>"
				+ triples(one(s2, p2, o2, sType2, oType2)) + "</remove>");
	}

	public String queryRDF(String s, String p, String o, String sType, String oType) {
		return send("QUERY", rdf(s, p, o, sType, oType));
	}

	public String queryWQL_VALUES(String start, String startType, String path) {
		return send("QUERY", values(start, startType, path));
	}

	public String queryWQL_RELATED(String start, String startType, String end, String endType, String path) {
		return send("QUERY", element("query_type", "WQL-RELATED") + node("start", start, startType)
				+ node("end", end, endType) + element("path", path));
	}

	public String queryWQL_NODETYPES(String node) {
		return send("QUERY", element("query_type", "WQL-NODETYPES") + node("start", node, "uri"));
	}

	public String queryWQL_ISTYPES(String node, String type) {
		return send("QUERY", element("query_type", "WQL-ISTYPE") + node("start", node, "uri")
				+ node("end", type, "uri"));
	}

	public String queryWQL_ISSUBTYPE(String subType, String superType) {
		return send("QUERY", element("query_type", "WQL-ISSUBTYPE") + node("start", subType, "uri")
				+ node("end", superType, "uri"));
	}

	public String subscribeRDF(String s, String p, String o, String oType) {
		return subscribe(rdf(s, p, o, "uri", oType));
	}

	public String subscribeWQL_VALUES(String start, String startType, String path) {
		return subscribe(values(start, startType, path));
	}

	/** The SIB ends the subscription and closes its connection, which ends the reading thread. */
	public String unsubscribe(String subscriptionID) {
		return send("UNSUBSCRIBE", element("subscription_id", subscriptionID));
	}

	// -----------------------------------
	// Message building and transport
	// -----------------------------------

	private Vector<Vector<String>> one(String s, String p, String o, String sType, String oType) {
		Vector<Vector<String>> triples = new Vector<Vector<String>>();
		triples.add(xmlTools.newTriple(s, p, o, sType, oType));
		return triples;
	}

	private String rdf(String s, String p, String o, String sType, String oType) {
		return element("query_type", "RDF") + triples(one(s, p, o, sType, oType));
	}

	private String values(String start, String startType, String path) {
		return element("query_type", "WQL-VALUES") + node("start", start, startType) + element("path", path);
	}

	/** A node parameter; a null value, any node, is left out. */
	private static String node(String name, String value, String type) {
		return value == null ? ""
				: "<" + name + " type=\"" + SSAP_XMLTools.type(type) + "\">" + esc(value) + "</" + name + ">";
	}

	private String message(String transaction, String body) {
		return "<message>" + element("transaction_type", transaction) + element("message_type", "REQUEST")
				+ element("transaction_id", transactionID.incrementAndGet()) + element("node_id", nodeID)
				+ element("space_id", SIBName) + body + SSAP_XMLTools.END;
	}

	private Socket connect(String transaction, String body) throws IOException {
		String request = message(transaction, body);
		Socket socket = new Socket(host, port);
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		out.write(request);
		out.flush();
		if (debug)
			System.out.println("KPICore sent:" + request);
		return socket;
	}

	private String receive(Reader in) throws IOException {
		String reply = SSAP_XMLTools.read(in);
		if (debug && reply != null)
			System.out.println("KPICore received:" + reply);
		return reply;
	}

	private String send(String transaction, String body) {
		try (Socket socket = connect(transaction, body)) {
			String reply = receive(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			if (reply == null)
				error(transaction + ": the SIB sent no reply");
			return reply == null ? "" : reply;
		} catch (IOException e) {
			error(transaction + ": " + e);
			return "";
		}
	}

	private String subscribe(String body) {
		Socket socket = null;
		try {
			socket = connect("SUBSCRIBE", body);
			Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			String reply = receive(in);
			if (reply == null || !xmlTools.isSubscriptionConfirmed(reply)) {
				socket.close();
				return reply == null ? "" : reply;
			}
			final Socket open = socket;
			Thread reader = new Thread(() -> {
				try (Socket s = open) {
					String indication;
					while ((indication = receive(in)) != null)
						if (handler != null)
							handler.kpic_SIBEventHandler(indication);
				} catch (IOException e) {
					error("SUBSCRIBE: " + e);
				}
			});
			reader.setDaemon(true);
			reader.start();
			return reply;
		} catch (IOException e) {
			error("SUBSCRIBE: " + e);
			try {
				if (socket != null)
					socket.close();
			} catch (IOException ignored) {
			}
			return "";
		}
	}

	private void error(String msg) {
		if (errors)
			System.out.println("KPICore error: " + msg);
	}
}
