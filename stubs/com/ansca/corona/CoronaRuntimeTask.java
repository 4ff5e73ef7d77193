// Stand-in for the Lua app host's CoronaRuntimeTask: work run on the runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
