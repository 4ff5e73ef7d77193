// Stand-in for the Lua app host's CoronaRuntimeTaskDispatcher: runs tasks with the runtime of a
// Lua state on the main looper, where the runtime's Lua code runs.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final LuaState luaState;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this.luaState = luaState;
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				task.executeUsing(CoronaRuntime.forLuaState(luaState));
			}
		});
	}
}
