/*
 * Turns ad SDK callbacks into Lua "adsRequest" events and delivers them to one Lua listener on the
 * Corona runtime. Each public dispatch method wraps its arguments in a small GenericEvent object
 * that knows which fields to write. dispatchEvent then queues a task that builds the event table,
 * stamps provider "coronaAds", lets the event object add phase and its own fields, and calls the
 * listener. setUp must run before any dispatch: until then the dispatcher is null and events are
 * dropped.
 */
package plugin.coronaAds;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

/*=============================================================================
	Class that manages CoronaAds events, and forwards them onto the Corona
	runtime task dispatcher.
-------------------------------------------------------------------------------*/
 
public class EventManager {
	/**
	 * Stays null until setUp; dispatchEvent skips sending while it is null.
	 */
	private CoronaRuntimeTaskDispatcher dispatcher = null;
	/**
	 * Lua registry reference to the listener function, as returned by CoronaLua.newRef in
	 * LuaLoader; -1 means none has been set.
	 */
	private int listener = -1;

	private static final String PROVIDER_NAME = "coronaAds";

	/**
	 * Values written to event.phase, one per dispatch method; for example onAdLoaded ends up as
	 * phase "shown" and onAdNotFound as "failed".
	 */
	private static final String INIT = "init";
	private static final String STARTED = "request";
	private static final String FOUND = "found";
	private static final String NOT_FOUND = "failed";
	private static final String LOADED = "shown";
	private static final String CLOSED = "closed";

	/**
	 * Field names on the Lua event table; isError and provider are written as literal keys
	 * elsewhere.
	 */
	private static final String KEY_PHASE = "phase";
	private static final String KEY_PLACEMENT = "placementId";
	private static final String KEY_NETWORK = "network";
	private static final String KEY_IDENT = "identifier";
	
/*-----------------------------------------------------------------------------
	Generic push data interface
-------------------------------------------------------------------------------*/

	private interface GenericEvent {
		/**
		 * Writes this event's fields into the table at the given stack index; each push is paired
		 * with a setField, which pops the value, so the table stays at the same index throughout.
		 */
		public void pushValues(LuaState L, int index);
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an init event.
-------------------------------------------------------------------------------*/
	private class InitEvent implements GenericEvent {		
		@Override
		public void pushValues(LuaState L, int index) {
      		// event.phase
      		L.pushString(INIT);
      		// The init event carries only phase, with no isError or placementId field.
      		L.setField(index, KEY_PHASE);
		}
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an adStart event.
-------------------------------------------------------------------------------*/
	private class AdRequestEvent implements GenericEvent {
		private String placementId;

		public AdRequestEvent(String placementId) {
			this.placementId = placementId;
		}
		
		@Override
		public void pushValues(LuaState L, int index) {
			// event.isError (false)
			L.pushBoolean(false);
			L.setField(index, "isError");
			
      		// event.phase
      		L.pushString(STARTED);
      		L.setField(index, KEY_PHASE);

      		// event.placementId
      		L.pushString(placementId);
      		L.setField(index, KEY_PLACEMENT);
		}
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an ad found event.
-------------------------------------------------------------------------------*/
	private class AdFoundEvent implements GenericEvent {
		private String placementId;
		private String network;
		private String identifier;

		public AdFoundEvent(String placementId, String network, String identifier) {
			this.placementId = placementId;
			this.network = network;
			this.identifier = identifier;
		}
		
		@Override
		public void pushValues(LuaState L, int index) {
			// event.isError (false)
			L.pushBoolean(false);
			L.setField(index, "isError");

			// event.phase
			L.pushString(FOUND);
			L.setField(index, KEY_PHASE);

			// event.placementId
			L.pushString(placementId);
			L.setField(index, KEY_PLACEMENT);

			// network and identifier are optional here: a null leaves the field absent, which
			// reads as nil in Lua.
			if (network != null) {
				L.pushString(network);
				L.setField(index, KEY_NETWORK);
			}

			if (identifier != null) {
				L.pushString(identifier);
				L.setField(index, KEY_IDENT);
			}
		}
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an ad not found event.
-------------------------------------------------------------------------------*/
	private class AdNotFoundEvent implements GenericEvent {
		private String placementId;
		private String identifier;

		public AdNotFoundEvent(String placementId, String identifier) {
			this.placementId = placementId;
			this.identifier = identifier;
		}

		@Override
		public void pushValues(LuaState L, int index) {
			// event.isError (false)
			L.pushBoolean(false);
			// isError is written as false here too, so a listener sees a missing ad only through
			// phase "failed".
			L.setField(index, "isError");

			// event.phase
			L.pushString(NOT_FOUND);
			L.setField(index, KEY_PHASE);

			// event.placementId
			L.pushString(placementId);
			L.setField(index, KEY_PLACEMENT);

			// event.identifier
			L.pushString(identifier);
			L.setField(index, KEY_IDENT);
		}
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an ad loaded event.
-------------------------------------------------------------------------------*/
	private class AdLoadedEvent implements GenericEvent {
		private String placementId;
		private String network;
		private String identifier;

		public AdLoadedEvent(String placementId, String network, String identifier) {
			this.placementId = placementId;
			this.network = network;
			this.identifier = identifier;
		}
		
		@Override
		public void pushValues(LuaState L, int index) {
			// event.isError (false)
			L.pushBoolean(false);
			L.setField(index, "isError");

			// event.phase
			L.pushString(LOADED);
			L.setField(index, KEY_PHASE);

			// event.placementId
			L.pushString(placementId);
			L.setField(index, KEY_PLACEMENT);

			if (network != null) {
				L.pushString(network);
				L.setField(index, KEY_NETWORK);
			}

			if (identifier != null) {
				L.pushString(identifier);
				L.setField(index, KEY_IDENT);
			}
		}
	}

/*-----------------------------------------------------------------------------
	Bundle of data required for an ad closed event.
-------------------------------------------------------------------------------*/
	private class AdClosedEvent implements GenericEvent {
		private String placementId;

		public AdClosedEvent(String placementId) {
			this.placementId = placementId;
		}
		
		@Override
		public void pushValues(LuaState L, int index) {
			// event.isError (false)
			L.pushBoolean(false);
			L.setField(index, "isError");

			// event.phase
			L.pushString(CLOSED);
			L.setField(index, KEY_PHASE);

			// event.placementId
			L.pushString(placementId);
			L.setField(index, KEY_PLACEMENT);
		}
	}
	
/*-----------------------------------------------------------------------------
	Sets up event manager environment.
-------------------------------------------------------------------------------*/
	public void setUp(CoronaRuntimeTaskDispatcher dispatcherArg, int listenerArg) {
		// Called from LuaLoader's init when a listener is supplied; later events use these values
		// until setUp is called again.
		dispatcher = dispatcherArg;
		listener = listenerArg;
	}

/*-----------------------------------------------------------------------------
	Dispatchers
-------------------------------------------------------------------------------*/
	public void dispatchInitEvent() {
		// Each dispatch method allocates a fresh event object, so queued tasks never share field
		// values.
		dispatchEvent(new InitEvent());
	}

	public void dispatchAdStartEvent(String placementId) {
		dispatchEvent(new AdRequestEvent(placementId));
	}

	public void dispatchAdFoundEvent(String placementId, String network, String identifier) {
		dispatchEvent(new AdFoundEvent(placementId, network, identifier));
	}

	public void dispatchAdNotFoundEvent(String placementId, String identifier) {
		dispatchEvent(new AdNotFoundEvent(placementId, identifier));
	}

	public void dispatchAdLoadedEvent(String placementId, String network, String identifier) {
		dispatchEvent(new AdLoadedEvent(placementId, network, identifier));
	}

	public void dispatchAdClosedEvent(String placementId) {
		dispatchEvent(new AdClosedEvent(placementId));
	}
	
/*-----------------------------------------------------------------------------
	Dispatches event to Corona runtime.
-------------------------------------------------------------------------------*/
	private void dispatchEvent(final GenericEvent event) {
		// The listener is copied when the task is created, so a later setUp does not change which
		// function an already queued task will call.
		final int eListener = listener;
		CoronaRuntimeTask task = new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try {
					// This body runs later, when the dispatcher delivers the task to the Corona
					// runtime, not on the thread that raised the SDK callback.
					LuaState L = runtime.getLuaState();
					// newEvent pushes a table whose name is "adsRequest"; its stack slot is
					// captured as top so every setField below targets that same table.
					CoronaLua.newEvent(L, "adsRequest");
					int top = L.getTop();

					L.pushString(PROVIDER_NAME);
					L.setField(top, "provider");
					
					event.pushValues(L, top);
					
					// Sends the table on the stack to the referenced listener, expecting zero
					// results; any exception is only printed, so it does not reach the runtime.
					CoronaLua.dispatchEvent(L, eListener, 0);
			
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	
		// Send the task to the Corona runtime
		if (dispatcher != null) {
			dispatcher.send(task);
		}
	}
}
