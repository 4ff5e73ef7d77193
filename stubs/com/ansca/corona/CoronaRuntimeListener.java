// Stand-in for the Lua app host's CoronaRuntimeListener: told of the runtime's life cycle.
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
