/*
 * STAND-IN: a small working replacement of the SIB (semantic information broker) that the
 * programs of this project talk to, written from what they call through the KP library stand-in
 * (package sofia_kp). It keeps its triples in memory (see Graph) and serves each connection on
 * its own thread: one request message, one reply, then the connection closes; a subscription
 * keeps its connection open for the indications.
 *
 * Start: java -cp target/classes sib.SIB [port] [space name]   (defaults 10010 and X)
 */
package sib;

import static sofia_kp.SSAP_XMLTools.END;
import static sofia_kp.SSAP_XMLTools.child;
import static sofia_kp.SSAP_XMLTools.element;
import static sofia_kp.SSAP_XMLTools.nodes;
import static sofia_kp.SSAP_XMLTools.readTriples;
import static sofia_kp.SSAP_XMLTools.text;
import static sofia_kp.SSAP_XMLTools.triples;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

import sofia_kp.SSAP_XMLTools;

public class SIB {

	private final int port;
	private final String space;
	private ServerSocket server;
	private Thread listener;
	private final Graph graph = new Graph();
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
	private int lastSubscription = 0;
	/** Writes to subscribers in order, so that no request waits for a subscriber. */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SIB subscriptions");
		t.setDaemon(true);
		return t;
	});

	private static class Subscription {
		String id;
		Element request;
		Socket socket;
		Writer out;
		Set<Vector<String>> results;
		int sequence = 0;
	}

	public static void main(String[] args) throws IOException {
		SIB sib = new SIB(args.length > 0 ? Integer.parseInt(args[0]) : 10010, args.length > 1 ? args[1] : "X");
		sib.server = new ServerSocket(sib.port);
		System.out.println("SIB stand-in: smart space " + sib.space + " listening on port " + sib.port);
		sib.serve();
	}

	public SIB(int port, String space) {
		this.port = port;
		this.space = space;
	}

	/** Listens on a background thread until close(). */
	public void start() throws IOException {
		server = new ServerSocket(port);
		listener = new Thread(this::serve, "SIB " + port);
		listener.setDaemon(true);
		listener.start();
	}

	/** Returns once the port is free: the listening socket goes only when its accept() has returned. */
	public synchronized void close() throws IOException, InterruptedException {
		server.close();
		for (Subscription s : subscriptions.values())
			s.socket.close();
		subscriptions.clear();
		listener.join();
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> connection(socket));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					System.out.println("SIB: " + e);
			}
		}
	}

	private void connection(Socket socket) {
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			Element m = SSAP_XMLTools.parse(SSAP_XMLTools.read(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
			String reply = m == null ? reply(null, false, "") : handle(m, socket, out);
			if (reply == null)
				return; // a subscription keeps its connection
			out.write(reply);
			out.flush();
			socket.close();
		} catch (IOException e) {
			System.out.println("SIB: " + e);
		}
	}

	private String reply(Element m, boolean ok, String body) {
		return "<message>" + element("transaction_type", m == null ? null : text(m, "transaction_type"))
				+ element("message_type", "CONFIRM") + element("transaction_id", m == null ? null : text(m, "transaction_id"))
				+ element("node_id", m == null ? null : text(m, "node_id")) + element("space_id", space)
				+ element("status", ok ? "SUCCESS" : "FAILURE") + body + END;
	}

	/** The reply to a request, or null when a subscription has taken over the connection. */
	private synchronized String handle(Element m, Socket socket, Writer out) {
		String type = text(m, "transaction_type");
		if (!space.equals(text(m, "space_id")))
			return reply(m, false, "");
		try {
			switch (type) {
			case "JOIN":
			case "LEAVE":
				return reply(m, true, "");
			case "INSERT":
			case "REMOVE":
			case "UPDATE":
				boolean ok = graph.modify(text(m, "node_id"), in(child(m, "insert")), in(child(m, "remove")));
				if (ok)
					indicate();
				return reply(m, ok, "");
			case "QUERY":
				return reply(m, true, query(m));
			case "SUBSCRIBE":
				Subscription s = new Subscription();
				s.id = "subscription-" + (++lastSubscription);
				s.request = m;
				s.socket = socket;
				s.out = out;
				s.results = results(m);
				subscriptions.put(s.id, s);
				write(s, reply(m, true, element("subscription_id", s.id) + list(m, s.results)));
				return null;
			case "UNSUBSCRIBE":
				Subscription gone = subscriptions.remove(text(m, "subscription_id"));
				if (gone != null)
					writer.execute(() -> drop(gone));
				return reply(m, gone != null, element("subscription_id", text(m, "subscription_id")));
			default:
				return reply(m, false, "");
			}
		} catch (RuntimeException e) {
			return reply(m, false, element("reason", e.toString()));
		}
	}

	private static Vector<Vector<String>> in(Element section) {
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		if (section != null)
			for (Vector<String> t : readTriples(section))
				rows.add(Graph.in(t));
		return rows;
	}

	/** One node given by a request, or every node when it gives none. */
	private Set<Vector<String>> nodesOf(Element node) {
		if (node == null)
			return graph.allNodes();
		String type = SSAP_XMLTools.type(node.getAttribute("type"));
		String value = node.getTextContent();
		return Collections.singleton(Graph.node(type, type.equals("uri") ? Graph.expand(value) : value));
	}

	/** The rows of an RDF query, or the nodes that a WQL query reaches. */
	private Set<Vector<String>> results(Element q) {
		Set<Vector<String>> start = nodesOf(child(q, "start"));
		switch (text(q, "query_type")) {
		case "RDF":
			return new LinkedHashSet<Vector<String>>(graph.match(Graph.in(readTriples(q).get(0))));
		case "WQL-VALUES":
		case "WQL-RELATED":
			return graph.path(start, Graph.parsePath(text(q, "path")), false);
		case "WQL-NODETYPES":
		case "WQL-ISTYPE":
			return graph.types(start);
		case "WQL-ISSUBTYPE":
			return graph.supers(start);
		default:
			throw new IllegalArgumentException("Unknown query type: " + text(q, "query_type"));
		}
	}

	private String list(Element q, Set<Vector<String>> results) {
		Vector<Vector<String>> rows = new Vector<Vector<String>>(results);
		return text(q, "query_type").equals("RDF") ? triples(rows) : nodes(rows);
	}

	private String query(Element q) {
		Set<Vector<String>> results = results(q);
		String type = text(q, "query_type");
		if (type.equals("RDF") || type.equals("WQL-VALUES") || type.equals("WQL-NODETYPES"))
			return list(q, results);
		// RELATED, IS TYPE and IS SUB-TYPE: is the end node among the results?
		return element("true_false", Collections.disjoint(results, nodesOf(child(q, "end"))) ? "FALSE" : "TRUE");
	}

	/** Works out each subscription again and tells its subscriber what changed. */
	private void indicate() {
		for (Subscription s : subscriptions.values()) {
			Set<Vector<String>> now = results(s.request);
			Set<Vector<String>> added = new LinkedHashSet<Vector<String>>(now);
			added.removeAll(s.results);
			Set<Vector<String>> gone = new LinkedHashSet<Vector<String>>(s.results);
			gone.removeAll(now);
			s.results = now;
			if (!added.isEmpty() || !gone.isEmpty())
				write(s, "<message>" + element("transaction_type", "SUBSCRIBE") + element("message_type", "INDICATION")
						+ element("subscription_id", s.id) + element("ind_sequence", ++s.sequence)
						+ element("space_id", space) + "<new>" + list(s.request, added) + "</new><obsolete>"
						+ list(s.request, gone) + "</obsolete>" + END);
		}
	}

	private void write(Subscription s, String message) {
		writer.execute(() -> {
			try {
				s.out.write(message);
				s.out.flush();
			} catch (IOException e) {
				synchronized (this) {
					subscriptions.remove(s.id);
				}
				drop(s);
			}
		});
	}

	private static void drop(Subscription s) {
		try {
			s.socket.close();
		} catch (IOException ignored) {
		}
	}
}
