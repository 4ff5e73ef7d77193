// Stand-in for the Lua app host's CoronaRuntime: a LuaJ runtime that does the host's part of
// require, loading a plug-in's Java class NAME.LuaLoader for a module NAME that Lua can't find.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.HashMap;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class CoronaRuntime {
	private static final Map<LuaState, CoronaRuntime> runtimes = new HashMap<LuaState, CoronaRuntime>();
	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaState luaState = new LuaState(globals);

	public CoronaRuntime() {
		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		searchers.set(searchers.length() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader");
					return luaState.function((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					return valueOf("\n\tno plug-in class '" + name.tojstring() + ".LuaLoader'");
				}
			}
		});
		runtimes.put(luaState, this);
	}

	static CoronaRuntime forLuaState(LuaState L) {
		return runtimes.get(L);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Tells the runtime listeners onLoaded, then runs the Lua chunk; a Lua error is thrown. */
	public void run(String script, String chunkName) {
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onLoaded(this);
		}
		globals.load(script, chunkName).call();
	}
}
