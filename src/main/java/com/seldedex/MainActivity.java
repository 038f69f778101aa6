/*
 * Hosts a React Native app registered as "seldedex" in a plain Activity, wiring native packages
 * into a ReactInstanceManager and forwarding lifecycle, back, key, activity-result and
 * permission-result events to it. onCreate clamps the font scale, then either loads React directly
 * or, in developer-support builds on Android M and up, first gets the draw-over-other-apps
 * permission through a dialog and onActivityResult. Loading builds the manager in
 * createNewInstanceManager, which picks the bundle shipped in assets or a downloaded bundle
 * directory using the saved shell version and a semantic version comparison. reloadBundle swaps in
 * a fresh root view and manager for a given bundle version, and onNewIntent relays push extras to
 * JavaScript as device events.
 */
package com.seldedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.agontuk.RNFusedLocation.RNFusedLocationPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.burnweb.rnsimplealertdialog.RNSimpleAlertDialogPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.github.zafarkhaja.semver.Version;
import com.seldedex.analytics.AnalyticsPackages;
import com.seldedex.audio_player.RNAudioPlayerPackage;
import com.seldedex.bbcontacts.BbContactsManagerPackage;
import com.seldedex.bbpermissions.BbPermissionsPackage;
import com.seldedex.beacon.BeaconPackage;
import com.seldedex.bundle.BundlePackage;
import com.seldedex.bundle.BundleSwitcher;
import com.seldedex.bundle.ValidatedBundles;
import com.seldedex.calendar.CalendarPackage;
import com.seldedex.fs.FileSystemPackage;
import com.seldedex.gcm.GcmPackages;
import com.seldedex.geofence.GeofencePackage;
import com.seldedex.keepawake.KeepAwakePackage;
import com.seldedex.lifecycle.LifecyclePackage;
import com.seldedex.mapview.MapPackages;
import com.seldedex.share.SharePackage;
import com.seldedex.statusbar.StatusBarPackage;
import com.seldedex.uuid.UUIDHelperPackage;

import org.pgsqlite.SQLitePluginPackage;
import org.reactnative.camera.RNCameraPackage;

public class MainActivity extends Activity implements DefaultHardwareBackBtnHandler, BundleSwitcher, PermissionAwareActivity {

    private static final String TAG = "BBDMainActivity";
    /**
     * Ties the result of the overlay settings screen back to this activity in onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private BbReceiver mReceiver;
    private static String buildConfigDebug = "DEBUG";
    /**
     * Cached result of reading BuildConfig.DEBUG; null until getUseDeveloperSupport first runs.
     */
    private Boolean isDebug = null;

    /**
     * Used both as the asset name of the shipped bundle and as the file name inside each
     * downloaded version directory.
     */
    private static final String BUNDLE_NAME = "main.android.jsbundle";

    /**
     * Replaced each time a manager is built, so permission results reach the package owned by the
     * manager in use.
     */
    private BbPermissionsPackage bbPermissionsPackage;

    /**
     * Only logs the request; permission results reach React through onRequestPermissionsResult and
     * bbPermissionsPackage.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        Log.d(TAG, "requestPermissions: " + permissions);
    }

    /**
     * Results that arrive before React has loaded are dropped, since the package does not exist
     * yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (bbPermissionsPackage != null) {
            bbPermissionsPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font clamp runs before any view is created, so the React root view is laid out with
        // the capped scale.
        adjustFontScale(getResources().getConfiguration());
        // React loading waits for the overlay permission only when developer support is on and the
        // API level has runtime overlay permission; other builds load at once.
        if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                loadSeldeDex();
            } else {
                showPermissionDialog();
            }
        } else {
            loadSeldeDex();
        }
    }

    /**
     * Caps the font scale at 1.0 so large system text settings do not enlarge app text. For
     * example, a scale of 1.3 becomes 1.0, and on a screen with density 2.0 scaledDensity becomes
     * 2.0 instead of 2.6. Scales of 1.0 or less pass through unchanged.
     */
    protected void adjustFontScale( Configuration configuration ) {
        if (configuration.fontScale > 1.0) {
            // Clamp font size
            configuration.fontScale = 1.0F;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Metrics are refreshed from the display before scaledDensity is recomputed, so text
            // density matches the clamped scale.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    protected void showPermissionDialog() {
        // The three string resources are looked up by name at runtime, so they must exist under
        // these names in the app's resources.
        int closeResId = getResources().getIdentifier("close_overlay_permissions_button", "string", getPackageName());
        int editResId = getResources().getIdentifier("edit_overlay_permissions_button", "string", getPackageName());
        int messageResId = getResources().getIdentifier("overlay_permissions_message", "string", getPackageName());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Declining ends the activity and the whole process, because the app cannot continue
        // without the permission.
        builder.setNegativeButton(closeResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                MainActivity.this.finish();
                System.exit(0);
            }
        });
        builder.setPositiveButton(editResId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the overlay permission screen for this package only; its result comes back
                // through onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.this.getPackageName()));
                dialog.cancel();
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        });
        builder.setMessage(messageResId);
        // The dialog cannot be dismissed by back or outside taps, so the user must pick one of the
        // two buttons.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void loadSeldeDex() {
        // A new root view and manager are made on each call; the previous fields are overwritten.
        mReactRootView = new ReactRootView(this);
        mReactInstanceManager = createNewInstanceManager(null);
        mReactRootView.startReactApplication(mReactInstanceManager, "seldedex", null);
        setContentView(mReactRootView);
        // onResume is called directly so the new manager gets onHostResume with this activity,
        // which moves it out of its BEFORE_RESUME start state.
        this.onResume();
    }

    protected boolean getUseDeveloperSupport() {
        // The reflective BuildConfig read happens once; later calls return the cached value.
        if(isDebug == null){
            isDebug = (Boolean)MainApplication.getBuildConfigValue(buildConfigDebug);
        }
        return isDebug;
    }

    /**
     * The framework calls this when the overlay permission setting returns, and the result is then
     * handed on to React.
     */
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // After the settings screen returns, the permission is checked again, and if it is still
        // missing the dialog reappears, repeating until granted or the user closes the app.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                loadSeldeDex();
            } else {
                showPermissionDialog();
            }
        }
        // Every result, including the overlay one, is also handed to React so native modules can
        // see their own activity results.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private ReactInstanceManager createNewInstanceManager(String versionString) {
        // This log call goes through getUseDeveloperSupport, which fills isDebug before
        // setUseDeveloperSupport reads the field directly below.
        Log.d(TAG, "debug is: " + this.getUseDeveloperSupport());
        bbPermissionsPackage = new BbPermissionsPackage(this);
        // The asset name set here is a default; the calls below select the bundle that is actually
        // loaded.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
            .setApplication(getApplication())
            .addPackage(new MainReactPackage())
            .addPackage(new ReactVideoPackage())
            .addPackage(new LifecyclePackage())
            .addPackage(new AnalyticsPackages(this))
            .addPackage(new SharePackage())
            .addPackage(new MapPackages())
            .addPackage(new BeaconPackage(this))
            .addPackage(new GcmPackages(this))
            .addPackage(new FileSystemPackage())
            .addPackage(new SQLitePluginPackage(this))
            .addPackage(new BundlePackage(this))
            .addPackage(new RNSimpleAlertDialogPackage(this))
            .addPackage(new RNAudioPlayerPackage())
            .addPackage(new StatusBarPackage(this))
            .addPackage(new UUIDHelperPackage())
            .addPackage(new CalendarPackage(this))
            .addPackage(new BbContactsManagerPackage())
            .addPackage(new KeepAwakePackage(this))
            .addPackage(new GeofencePackage(this))
            .addPackage(new RNCameraPackage())
            .addPackage(new RNFusedLocationPackage())
            .addPackage(bbPermissionsPackage)
            .setUseDeveloperSupport(this.isDebug)
            .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
            .setJSMainModulePath("index")
            .setBundleAssetName("index.bundle");
        // A given version string loads that downloaded bundle directly, e.g. "1.4.0" gives
        // bundleDir + "1.4.0/main.android.jsbundle"; null falls through to the selection rules in
        // setBundlePath.
        if (versionString != null) {
            ValidatedBundles vBundles = new ValidatedBundles(this);
            String bundleDir = vBundles.getBundleDirectory();
            String targetPath = bundleDir + versionString + "/" + BUNDLE_NAME;
            return builder
                .setJSBundleFile(targetPath)
                .build();
        } else {
            return setBundlePath(builder).build();
        }
    }

    /**
     * Compares the shell_version string resource with the value saved in this activity's private
     * preferences (mode 0). It returns true and saves the new value on first launch (nothing
     * saved) or when the version changed, and false when they match.
     */
    private boolean shouldUseShippedBundle() {
        SharedPreferences preferences = getPreferences(0);
        String shellVersion = this.getString(
            this.getApplicationContext().getResources().getIdentifier(
                "shell_version",
                "string",
                this.getApplicationContext().getPackageName()
            )
        );
        String oldVersion = preferences.getString("app_version", "");
        if (oldVersion.isEmpty()) {
            Log.d(TAG, "This is the first launch");
            preferences.edit().putString("app_version", shellVersion).apply();
            return true;
        } else if (oldVersion.equals(shellVersion)) {
            Log.d(TAG, "There has been no version update");
            return false;
        } else {
            Log.d(TAG, "There has been a version update");
            preferences.edit().putString("app_version", shellVersion).apply();
            return true;
        }
    }

    /**
     * Picks which bundle to load and records it as current. The shipped asset is used when the
     * shell changed, when no current bundle is recorded, or when the current version is not newer
     * than the shipped one. Otherwise a downloaded directory is used: current if valid, else the
     * first valid bundle.
     */
    private ReactInstanceManagerBuilder setBundlePath(ReactInstanceManagerBuilder builder) {
        ValidatedBundles vBundles = new ValidatedBundles(this);
        String current = vBundles.getCurrentBundleId();
        String shipped = vBundles.getShippedBundleId();
        Log.d(TAG, "Current bundle is: " + current);
        Log.d(TAG, "Shipped bundle is: " + shipped);
        // A shell update always falls back to the shipped bundle, even if a newer downloaded one
        // exists, and resets the current bundle to it.
        if (shouldUseShippedBundle() || current == null || current.isEmpty()) {
            vBundles.setCurrentBundle(shipped);
            return builder.setBundleAssetName(BUNDLE_NAME);
        } else {
            Version currentVersion = Version.valueOf(current);
            Version shippedVersion = Version.valueOf(shipped);
            // Semantic version comparison: current "1.2.0" with shipped "1.1.0" loads the
            // downloaded bundle, while current "1.0.5" with shipped "1.1.0" loads the shipped
            // asset.
            if (shipped.equals(current) || !currentVersion.greaterThan(shippedVersion)) {
                vBundles.setCurrentBundle(shipped);
                return builder.setBundleAssetName(BUNDLE_NAME);
            } else {
                String bundleDir = vBundles.getBundleDirectory();
                String targetPath = null;
                if (vBundles.isValidBundle(current)) {
                    targetPath = bundleDir + current + "/" + BUNDLE_NAME;
                } else {
                    // When the current bundle fails validation, the first entry of the valid list
                    // is used instead.
                    String firstValidBundle = vBundles.getValidBundles().get(0);
                    targetPath = bundleDir + firstValidBundle + "/" + BUNDLE_NAME;
                    // If that fallback is the shipped version, the asset copy is loaded rather
                    // than a file in the bundle directory.
                    if (firstValidBundle.equalsIgnoreCase(shipped)) {
                        return builder.setBundleAssetName(BUNDLE_NAME);
                    }
                }
                Log.d(TAG, "Path to current bundle: " + targetPath);
                return builder.setJSBundleFile(targetPath);
            }
        }
    }

    @Override
    public void reloadBundle(final String versionString) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactRootView newRootView = new ReactRootView(MainActivity.this);
                ReactInstanceManager newInstanceManager = createNewInstanceManager(versionString);
                newRootView.startReactApplication(newInstanceManager, "seldedex", null);
                setContentView(newRootView);
                // Fields are replaced only after the new view is shown, so lifecycle and back
                // events go to the new manager from here on.
                mReactRootView = newRootView;
                mReactInstanceManager = newInstanceManager;
                MainActivity.this.onResume();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React developer options dialog once a manager exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // React handles back first; when JavaScript does not consume it, the manager calls
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Runs the normal Activity back behaviour, bypassing the React forwarding in
        // onBackPressed.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A "message" extra takes precedence over "silent_push"; an intent with neither emits
        // nothing.
        String extra = intent.getStringExtra("message");
        boolean showPopUp = intent.getBooleanExtra("showPopUp", false);
        boolean silent = intent.getBooleanExtra("silent_push", false);
        WritableMap map = Arguments.createMap();
        if (extra != null) {
            map.putString("message", extra);
            map.putString("message_uuid", intent.getStringExtra("message_uuid"));
            // The background flag is the inverse of showPopUp: message "hi" with showPopUp false
            // emits gcm_message_received with background true.
            if (showPopUp) {
                map.putBoolean("background", false);
                mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("gcm_message_received", map);
            } else {
                map.putBoolean("background", true);
                mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("gcm_message_received", map);
            }
        } else if (silent) {
            // Silent pushes carry only db_url and are emitted under a separate silent_push event.
            map.putString("db_url", intent.getStringExtra("db_url"));
            mReactInstanceManager.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("silent_push", map);
        }
    }
}
