// Stand-in for the Lua app host's CoronaLua: listener references and event dispatch.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class CoronaLua {
	private CoronaLua() {
	}

	/** A function, or a table with a function field named after the event. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value != null && (value.isfunction() || value.istable() && value.get(eventName).isfunction());
	}

	/** Keeps the value at index in the registry and returns its reference. */
	public static int newRef(LuaState L, int index) {
		int ref = L.registry.length() + 1;
		L.registry.set(ref, L.get(index));
		return ref;
	}

	/** Pushes a new event table whose name is set. */
	public static void newEvent(LuaState L, String eventName) {
		LuaTable event = new LuaTable();
		event.set("name", eventName);
		L.push(event);
	}

	/**
	 * Pops the event on top and calls the referenced listener with it: a function with the event,
	 * a table's field named after the event with the table and the event.
	 */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		LuaValue event = L.get(-1);
		L.pop(1);
		LuaValue listener = L.registry.get(ref);
		Varargs results = listener.isfunction() ? listener.invoke(event)
				: listener.get(event.get("name")).invoke(listener, event);
		for (int i = 1; i <= nresults; i++) {
			L.push(results.arg(i));
		}
	}
}
