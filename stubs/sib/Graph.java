/*
 * STAND-IN: the triple store of the SIB stand-in (see SIB). It keeps a set of rows (subject,
 * predicate, object, object type) in memory, applies the access restrictions of the protection
 * ontology to insert, remove and update, and answers RDF patterns and WQL paths and types.
 * Callers hold the SIB's lock.
 */
package sib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

class Graph {

	static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
	static final String TYPE = RDF + "type";
	static final String SUBCLASS = RDFS + "subClassOf";
	static final String RESOURCE = RDFS + "Resource";
	static final String AR_Property = "http://ProtectionOntology.org#Has_Access_Restriction";
	static final String AR_Owner = "http://ProtectionOntology.org#Has_Owner";
	static final String AR_Target = "http://ProtectionOntology.org#Has_Target";

	Set<Vector<String>> triples = new LinkedHashSet<Vector<String>>();

	static String expand(String uri) {
		if (uri != null && uri.startsWith("rdf:"))
			return RDF + uri.substring(4);
		if (uri != null && uri.startsWith("rdfs:"))
			return RDFS + uri.substring(5);
		return uri;
	}

	/** An incoming triple or pattern with its URIs expanded. */
	static Vector<String> in(Vector<String> t) {
		Vector<String> row = new Vector<String>();
		row.add(expand(t.get(0)));
		row.add(expand(t.get(1)));
		row.add(t.get(3).equals("uri") ? expand(t.get(2)) : t.get(2));
		row.add(t.get(3));
		return row;
	}

	static Vector<String> node(String type, String value) {
		Vector<String> n = new Vector<String>();
		n.add(type);
		n.add(value);
		return n;
	}

	/** The rows that equal each value the pattern gives; the object type always takes part. */
	Vector<Vector<String>> match(Vector<String> pattern) {
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		for (Vector<String> t : triples)
			if ((pattern.get(0) == null || pattern.get(0).equals(t.get(0)))
					&& (pattern.get(1) == null || pattern.get(1).equals(t.get(1)))
					&& (pattern.get(2) == null || pattern.get(2).equals(t.get(2)))
					&& pattern.get(3).equals(t.get(3)))
				rows.add(t);
		return rows;
	}

	/** The object values of (s, p, any) of either object type. */
	Set<String> objects(String s, String p) {
		Set<String> values = new LinkedHashSet<String>();
		for (Vector<String> t : triples)
			if (Objects.equals(s, t.get(0)) && p.equals(t.get(1)))
				values.add(t.get(2));
		return values;
	}

	// -----------------------------------
	// Access restrictions
	// -----------------------------------

	boolean ownedBy(String protection, String sender) {
		return objects(protection, AR_Owner).contains(sender);
	}

	/** True when p is a target of a protection of s owned by another node than the sender. */
	boolean protectedFrom(String s, String p, String sender) {
		for (String protection : objects(s, AR_Property))
			if (!ownedBy(protection, sender) && objects(protection, AR_Target).contains(p))
				return true;
		return false;
	}

	/**
	 * Removes rem and inserts ins as one step, or refuses the whole message and changes nothing.
	 */
	boolean modify(String sender, Vector<Vector<String>> ins, Vector<Vector<String>> rem) {
		Vector<Vector<String>> all = new Vector<Vector<String>>(ins);
		all.addAll(rem);
		for (Vector<String> t : all) {
			if (protectedFrom(t.get(0), t.get(1), sender))
				return false;
			if (AR_Target.equals(t.get(1))) {
				// the entities that the message or the store links to this protection entity
				Set<String> entities = new LinkedHashSet<String>();
				for (Collection<Vector<String>> links : List.of(all, triples))
					for (Vector<String> link : links)
						if (AR_Property.equals(link.get(1)) && Objects.equals(link.get(2), t.get(0)))
							entities.add(link.get(0));
				for (String entity : entities)
					if (protectedFrom(entity, t.get(2), sender))
						return false;
			}
		}
		// A protection is removed by what it names: the sender's own targets of that entity go.
		Set<Vector<String>> gone = new LinkedHashSet<Vector<String>>(rem);
		for (Vector<String> link : rem)
			if (AR_Property.equals(link.get(1)))
				for (Vector<String> target : rem)
					if (AR_Target.equals(target.get(1)) && Objects.equals(target.get(0), link.get(2)))
						for (String protection : objects(link.get(0), AR_Property))
							if (ownedBy(protection, sender))
								for (Vector<String> t : triples)
									if (protection.equals(t.get(0)) && AR_Target.equals(t.get(1))
											&& Objects.equals(target.get(2), t.get(2)))
										gone.add(t);
		triples.removeAll(gone);
		triples.addAll(ins);
		return true;
	}

	// -----------------------------------
	// WQL
	// -----------------------------------

	Set<Vector<String>> allNodes() {
		Set<Vector<String>> nodes = new LinkedHashSet<Vector<String>>();
		for (Vector<String> t : triples) {
			nodes.add(node("uri", t.get(0)));
			nodes.add(node(t.get(3), t.get(2)));
		}
		return nodes;
	}

	/** A path: 'property', ['inv', path] or ['seq', path, ...], as nested lists of strings. */
	static Object parsePath(String path) {
		int[] at = { 0 };
		return parse(path, at);
	}

	private static Object parse(String s, int[] at) {
		while (s.charAt(at[0]) == ' ' || s.charAt(at[0]) == ',')
			at[0]++;
		char c = s.charAt(at[0]++);
		if (c == '\'') {
			int end = s.indexOf('\'', at[0]);
			String name = s.substring(at[0], end);
			at[0] = end + 1;
			return name;
		}
		if (c != '[')
			throw new IllegalArgumentException("Not a WQL path: " + s);
		List<Object> list = new ArrayList<Object>();
		while (true) {
			while (s.charAt(at[0]) == ' ' || s.charAt(at[0]) == ',')
				at[0]++;
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return list;
			}
			list.add(parse(s, at));
		}
	}

	/** The nodes that the path reaches from the given ones, backwards when inverse. */
	Set<Vector<String>> path(Set<Vector<String>> from, Object path, boolean inverse) {
		if (path instanceof String) {
			String property = expand((String) path);
			Set<Vector<String>> to = new LinkedHashSet<Vector<String>>();
			for (Vector<String> t : triples)
				if (property.equals(t.get(1))) {
					if (!inverse && from.contains(node("uri", t.get(0))))
						to.add(node(t.get(3), t.get(2)));
					if (inverse && from.contains(node(t.get(3), t.get(2))))
						to.add(node("uri", t.get(0)));
				}
			return to;
		}
		List<?> list = (List<?>) path;
		if (list.get(0).equals("inv"))
			return path(from, list.get(1), !inverse);
		if (!list.get(0).equals("seq"))
			throw new IllegalArgumentException("Unknown WQL operator: " + list.get(0));
		Set<Vector<String>> nodes = from;
		for (int i = 1; i < list.size(); i++)
			nodes = path(nodes, list.get(inverse ? list.size() - i : i), inverse);
		return nodes;
	}

	/** The classes given, all their superclasses and rdfs:Resource. */
	Set<Vector<String>> supers(Set<Vector<String>> classes) {
		Set<Vector<String>> all = new LinkedHashSet<Vector<String>>(classes);
		Set<Vector<String>> step = classes;
		while (!step.isEmpty()) {
			step = path(step, SUBCLASS, false);
			step.removeAll(all);
			all.addAll(step);
		}
		all.add(node("uri", RESOURCE));
		return all;
	}

	/** The rdf:type classes of the nodes, with their superclasses and rdfs:Resource. */
	Set<Vector<String>> types(Set<Vector<String>> nodes) {
		return supers(path(nodes, TYPE, false));
	}
}
