// Stand-in for JNLua's JavaFunction: Java code callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
	/**
	 * Sees its arguments at indices 1.. and returns how many values on top of the stack it
	 * returns.
	 */
	int invoke(LuaState L);
}
