/*
 * Finds the package of a target handheld app and sends it command broadcasts. The package is read
 * once from a text file on external storage, and its label is looked up through PackageManager.
 * Both are cached in static fields until forceReloadAppInfo clears them. Each command method
 * builds an intent whose action and component come from that package and sends it as an ordered
 * broadcast, so the caller's receiver gets the final result, which getResultFromBundle reads.
 */
package com.obmetra.ipc_wear_proxy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.obmetra.common.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.List;

public class IpcAppUtils 
{
    final static String TAG = IpcAppUtils.class.getSimpleName();
    
    
    static String g_strAppName;
    static String g_strAppPackage;
    
    /**
     * Clears only the cache; the file is read again on the next getAppName or getAppPackage call.
     */
    static public synchronized void forceReloadAppInfo() {
        g_strAppName = null;
        g_strAppPackage = null;
    }
    
    static public synchronized void loadAppInfoIfNeeded(Context ctx) {
        // A null package marks an empty cache; after a load it is never null, because of the
        // fallback below.
        if (g_strAppPackage == null) {
            String strFilepath = Environment.getExternalStorageDirectory() + "/IpCamViewer/ipc4wear.txt";
            String strAppPackage = StringUtils.getValueBetween(readFileContent(strFilepath, Charset.forName("UTF-8")) , "AppPackage = ", "\r");
            String strAppName = null;
            if (strAppPackage != null) {
                try {
                    PackageManager pm = ctx.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(strAppPackage, 0);
                    
                    // GET APP NAME
                    if (appInfo != null) {
                        strAppName = pm.getApplicationLabel(appInfo).toString();
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "get appinfo failed", e);
                }
            }
            
            // The built-in package and name are used only when the file gave no package.
            if (strAppPackage == null) {
                strAppPackage = "com.obmetra.WebCamViewerPaid";
                strAppName = "IP Cam Viewer Pro";
            }
            
            g_strAppName = strAppName;
            g_strAppPackage = strAppPackage;
        }
    }
    
    static synchronized public String getAppName(Context ctx) {
        loadAppInfoIfNeeded(ctx);
        return g_strAppName;
    }
    
    static synchronized public String getAppPackage(Context ctx) {
        loadAppInfoIfNeeded(ctx);
        return g_strAppPackage;
    }
    
    /**
     * Reads the whole file into one array sized from its length cast to int. Any failure, such as
     * a missing file, returns null, and the file is closed in either case.
     */
    public static byte[] readFileContent(String filename) {
        byte buf[] = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filename, "r");
            buf = new byte[(int)raf.length()];
            raf.readFully(buf);
        }
        catch (Exception e) {
            buf = null;
        }
        finally {
            close(raf);
        }
        
        return buf;
    }
    
    /**
     * Returns null when the bytes could not be read; otherwise the given charset decodes them.
     */
    static public String readFileContent(String filename, Charset cs) {
        String str = null;
        
        try {
            byte[] buf = readFileContent(filename);
            if (buf != null) {
                str = new String(buf, cs);
            }
        }
        catch (Exception e) {
        }
        
        return str;
    }
    
    /**
     * Ignores null and swallows IOException, so it can run in a finally block without replacing
     * the outcome of the try.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
            }
        }
    }
    
    private static void xsendImplicitOrderedBroadcast(Context ctxt, Intent i,
            BroadcastReceiver receiver) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        final PackageManager pm = ctxt.getPackageManager();
        final List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);
        for (ResolveInfo resolveInfo : matches) {
          final Intent explicit = new Intent(i);
          final ComponentName cn =
              new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                  resolveInfo.activityInfo.name);
          explicit.setComponent(cn);
    
          ctxt.sendOrderedBroadcast(explicit, null, receiver, null,
              Activity.RESULT_OK, null, null);
        }
      }
      else {
        ctxt.sendOrderedBroadcast(i, null, receiver, null, Activity.RESULT_OK, null, null);
      }
    }
    
    static public int getResultFromBundle(Bundle bundle) {
    	int iResult;
    	
    	// Returns -1 when the bundle has no "Result" entry, which keeps it apart from the 0, 1 and
    	// 2 codes the proxy receiver writes.
    	iResult = bundle.getInt("Result", -1);
    	
    	return iResult;
    }
    
    /**
     * The action and the component are both built from the configured package. With package "a.b",
     * the action is "a.b.ipc_wear_proxy.GET_CAMERA_LIST" and the target is
     * "a.b.wear.WearBroadcastReceiver". The explicit component limits delivery to that receiver,
     * and the caller's receiver is called last with the result, which starts as RESULT_OK.
     */
    static public void getCameraList(Context ctx, BroadcastReceiver receiver) {
        final String strAppPackage = IpcAppUtils.getAppPackage(ctx);

        Intent intent = new Intent();
        final String strAction = strAppPackage + ".ipc_wear_proxy.GET_CAMERA_LIST";
        intent.setAction(strAction);
        intent.setComponent(new ComponentName(strAppPackage, strAppPackage+".wear.WearBroadcastReceiver"));
        ctx.sendOrderedBroadcast(intent, null, receiver, null, Activity.RESULT_OK, null, null);
    }
    
    /**
     * Delivered the same way as getCameraList, with the LOGOUT action and no extras.
     */
    static public void sendLogout(Context ctx, BroadcastReceiver receiver) {
        final String strAppPackage = IpcAppUtils.getAppPackage(ctx);

        Intent intent = new Intent();
        final String strAction = strAppPackage + ".ipc_wear_proxy.LOGOUT";
        intent.setAction(strAction);
        intent.setComponent(new ComponentName(strAppPackage, strAppPackage+".wear.WearBroadcastReceiver"));
        ctx.sendOrderedBroadcast(intent, null, receiver, null, Activity.RESULT_OK, null, null);
    }

    /**
     * Sends the camera id in the "cameraId" extra with the GET_BITMAP action.
     */
    static public void getBitmap(Context ctx, int iCameraId, BroadcastReceiver receiver) {
        final String strAppPackage = IpcAppUtils.getAppPackage(ctx);

        Intent intent = new Intent();
        final String strAction = strAppPackage + ".ipc_wear_proxy.GET_BITMAP";
        intent.setAction(strAction);
        intent.putExtra("cameraId", iCameraId);
        intent.setComponent(new ComponentName(strAppPackage, strAppPackage+".wear.WearBroadcastReceiver"));
        ctx.sendOrderedBroadcast(intent, null, receiver, null, Activity.RESULT_OK, null, null);
    }
    
    /**
     * Adds the boolean "relayValue" beside "cameraId", with the SET_RELAY action.
     */
    static public void setRelay(Context ctx, int iCameraId, boolean bRelayValue, BroadcastReceiver receiver) {
        final String strAppPackage = IpcAppUtils.getAppPackage(ctx);

        Intent intent = new Intent();
        final String strAction = strAppPackage + ".ipc_wear_proxy.SET_RELAY";
        intent.setAction(strAction);
        intent.putExtra("cameraId", iCameraId);
        intent.putExtra("relayValue", bRelayValue);
        intent.setComponent(new ComponentName(strAppPackage, strAppPackage+".wear.WearBroadcastReceiver"));
        ctx.sendOrderedBroadcast(intent, null, receiver, null, Activity.RESULT_OK, null, null);
    }
    
    /**
     * Sends the preset number under the key "iPreset", beside "cameraId", with the GOTO_PRESET
     * action.
     */
    static public void gotoPreset(Context ctx, int iCameraId, int iPreset, BroadcastReceiver receiver) {
        final String strAppPackage = IpcAppUtils.getAppPackage(ctx);

        Intent intent = new Intent();
        final String strAction = strAppPackage + ".ipc_wear_proxy.GOTO_PRESET";
        intent.setAction(strAction);
        intent.putExtra("cameraId", iCameraId);
        intent.putExtra("iPreset", iPreset);
        intent.setComponent(new ComponentName(strAppPackage, strAppPackage+".wear.WearBroadcastReceiver"));
        ctx.sendOrderedBroadcast(intent, null, receiver, null, Activity.RESULT_OK, null, null);
    }
}
