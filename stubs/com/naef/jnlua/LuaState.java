// Stand-in for JNLua's LuaState: a working replacement that hands on to LuaJ. It keeps a stack of
// LuaJ values; a Java function called from Lua gets a stack of its own holding its arguments.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class LuaState {
	/** Values kept by reference, as in Lua's registry. */
	public final LuaTable registry = new LuaTable();
	private final Globals globals;
	private List<LuaValue> stack = new ArrayList<LuaValue>();

	public LuaState(Globals globals) {
		this.globals = globals;
	}

	public int getTop() {
		return stack.size();
	}

	/** The value at a stack index (negative counts from the top), or null past the stack. */
	public LuaValue get(int index) {
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : null;
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			stack.remove(stack.size() - 1);
		}
	}

	/** Null for an index past the stack, as JNLua gives for LUA_TNONE. */
	public LuaType type(int index) {
		LuaValue value = get(index);
		return value == null ? null : LuaType.values()[value.type()];
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value != null && value.isstring() ? value.tojstring() : null;
	}

	public boolean toBoolean(int index) {
		LuaValue value = get(index);
		return value != null && value.toboolean();
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	/** t[key] = v, where t is the value at index and v the value on top, which is popped. */
	public void setField(int index, String key) {
		LuaValue table = get(index);
		LuaValue value = get(-1);
		pop(1);
		table.set(key, value);
	}

	/** Sets global name to a table of the functions and leaves that table on the stack. */
	public void register(String name, NamedJavaFunction[] functions) {
		LuaTable table = new LuaTable();
		for (NamedJavaFunction function : functions) {
			table.set(function.getName(), function(function));
		}
		globals.set(name, table);
		push(table);
	}

	/** Wraps a Java function as a Lua function; a Java exception becomes a Lua error. */
	public LuaValue function(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> caller = stack;
				stack = new ArrayList<LuaValue>();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						stack.add(args.arg(i));
					}
					int results = function.invoke(LuaState.this);
					List<LuaValue> top = stack.subList(stack.size() - results, stack.size());
					return LuaValue.varargsOf(top.toArray(new LuaValue[results]));
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e.getMessage());
				} finally {
					stack = caller;
				}
			}
		};
	}
}
