/*
 * Exposes init, show and hide to Lua as a library and forwards them to the CoronaAds SDK on the
 * activity's UI thread. init stores the app key, hands the optional listener to the EventManager,
 * checks the fine-location permission and then starts the SDK with the shared
 * CoronaAdsEventHandler. show does nothing until the SDK's onInit callback has set the static
 * initialized flag, while hide has no such check. The loader also registers itself as a runtime
 * listener so it can build the task dispatcher when the runtime loads.
 */
package plugin.coronaAds;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.quatadex.coronaads.CoronaAds;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private LuaState luaState = null;
    private int fListener = -1;
    private CoronaRuntimeTaskDispatcher taskDispatcher;
    private EventManager eManager;
    private CoronaAdsEventHandler eHandler;
    private boolean isFullScreen = false;
    /**
     * Set from the first argument of init and read later on the UI thread when the SDK starts.
     */
    private String APP_KEY;
    /**
     * Static so the event handler can set it through setInitialized; nothing in this class resets
     * it, so it stays true across later init calls.
     */
    private static boolean hasInitialized;
    private static final String EVENT_NAME = "adsRequest";
    private static final String LOG_IDENT = "CoronaAds";


    /**
     * One manager and handler per loader, shared so that listener setup done in init reaches
     * events raised by the SDK.
     */
    public LuaLoader() {
        eManager = new EventManager();
        eHandler = new CoronaAdsEventHandler(eManager);
        CoronaEnvironment.addRuntimeListener(this);
    }

    public static void setInitialized () {
        hasInitialized = true;
    }

    private class InitWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeInit(L);
        }
    }

    private class ShowAdWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeShowAd(L);
        }
    }

    private class HideAdWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide";
        }

        @Override
        public int invoke(LuaState L) {
            return invokeHideAd(L);
        }
    }

    private class LocationRequestPermissionsResultHandler implements CoronaActivity.OnRequestPermissionsResultHandler {

        LuaState mLuaState;

        public LocationRequestPermissionsResultHandler(LuaState luaState) {
            mLuaState = luaState;
        }

        public void handleRun() {
            PermissionsServices services = new PermissionsServices(CoronaEnvironment.getApplicationContext());

            PermissionState state = services.getPermissionStateFor("android.permission.ACCESS_FINE_LOCATION");

            // MISSING shows a manifest alert and does not start the SDK; DENIED asks the user
            // unless they chose never to be asked again; GRANTED or any other state starts the SDK
            // at once.
            switch (state) {
                case MISSING:
                    services.showPermissionMissingFromManifestAlert("android.permission.ACCESS_FINE_LOCATION",
                            "CoronaAds Plugin requires access to the device\'s location!");
                    break;
                case DENIED:
                    if (!services.shouldNeverAskAgain("android.permission.ACCESS_FINE_LOCATION")) {
                        PermissionsSettings settings = new PermissionsSettings("android.permission.ACCESS_FINE_LOCATION");
                        // Passing this handler routes the user's answer back through
                        // onHandleRequestPermissionsResult, which then starts the SDK.
                        services.requestPermissions(settings, this);
                        break;
                    } else {
                        run();
                    }
                    break;
                case GRANTED:
                default:
                    run();
                    break;
            }

        }

        @Override
        public void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permResponses, int[] grantResults) {
            // Remove this handler from the CoronaActivity object.
            PermissionsSettings settings = activity.unregisterRequestPermissionsResultHandler(this);
            // The handler is unregistered before acting, so it runs once for this request.
            if (settings != null) {
                settings.markAsServiced();
            }
            PermissionsServices services = new PermissionsServices(activity);
            PermissionState state = services.getPermissionStateFor("android.permission.ACCESS_FINE_LOCATION");
            // Both branches start the SDK, so init proceeds whether or not location was granted.
            if (state == PermissionState.GRANTED) {
                run();
            } else {
                run();
            }
        }

        public void run() {
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null) {
                Log.w(LOG_IDENT, "activity is NULL on permissionsSettings");
                return;
            }

            // The app key is read when this runnable executes, so a second init call before it
            // runs would start the SDK with the newer key.
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaAds.init(coronaActivity, APP_KEY, eHandler);
                }
            });

        }
    }

    private int invokeInit(LuaState L) {

        luaState = L;

        // Get the corona activity
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // Without an activity, init returns before checking its arguments, so no listener is
        // registered.
        if (coronaActivity == null) return 0;

        // Arg check
        if (LuaType.STRING != L.type(1)) {
            throw new IllegalArgumentException("'init' expects parameter 1 to be a Lua string");
        }

        // Get app key
        APP_KEY = L.toString(1);

        // Check for a listener
        if (CoronaLua.isListener(L, 2, EVENT_NAME)) {
            // onLoaded normally builds the dispatcher; this builds one from the calling state if
            // it has not been set yet.
            if (taskDispatcher == null) {
                taskDispatcher = new CoronaRuntimeTaskDispatcher(luaState);
            }

            // newRef stores the function at argument 2 in the Lua registry; the returned integer
            // is what EventManager later dispatches to.
            fListener = CoronaLua.newRef(luaState, 2);
            eManager.setUp(taskDispatcher, fListener);
        }

        final LocationRequestPermissionsResultHandler locationHandler= new LocationRequestPermissionsResultHandler(L);
        locationHandler.handleRun();

        return 0;
    }

    private int invokeShowAd(LuaState L) {
        luaState = L;

        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity == null) return 0;

        // hasInitialized is set only by the SDK's onInit callback, so show called straight after
        // init can return early with a warning.
        if (!hasInitialized) {
            Log.w(LOG_IDENT, "'show' was called before 'init' could complete");
            return 0;
        }

        String placementId = null;
        if (LuaType.STRING == L.type(1)) {
            placementId = L.toString(1);
        }

        if (null == placementId) {
            throw new IllegalArgumentException("'show' expects parameter 1 to be a Lua string");
        }

        // Optional second argument; any non-boolean leaves it false. For example show("p1") calls
        // showAd("p1", false) and show("p1", true) calls showAd("p1", true).
        boolean closeButton = false;

        if (LuaType.BOOLEAN == L.type(2)) {
            closeButton = L.toBoolean(2);
        }

        final String finalPlacementId = placementId;
        final boolean finalCloseButton = closeButton;

        coronaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoronaAds.showAd(finalPlacementId, finalCloseButton);
            }
        });

        return 0;
    }

    private int invokeHideAd(LuaState L) {
        luaState = L;

        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity == null) return 0;

        // A missing or non-string first argument leaves placementId null, and that null is passed
        // to hideAd as is.
        String placementId = null;
        if (LuaType.STRING == L.type(1)) {
            placementId = L.toString(1);
        }

        final String finalPlacementId = placementId;

        coronaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoronaAds.hideAd (finalPlacementId);
            }
        });

        return 0;
    }

    /**
     * Called by require: argument 1 is the library name under which the three functions are
     * registered, and returning 1 hands back the library table left on the stack.
     */
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new InitWrapper(),
                new ShowAdWrapper(),
                new HideAdWrapper()
        };
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // Builds the dispatcher from the runtime's Lua state; init reuses it when already set.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Only the loader's copy is cleared; EventManager keeps the reference it was given in
        // setUp.
        fListener = -1;
    }
}
