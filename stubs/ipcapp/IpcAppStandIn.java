// Stand-in for the IPC camera app, another program on the phone that is not rebuilt here. A run
// or test registers it for the five actions that IpcAppUtils builds from the IPC app's package;
// it answers each ordered broadcast with the result extras that the handlers read, from the
// cameras it was given. Each camera's frame is a small PNG of one solid colour.
package ipcapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.obmetra.ipc_wear_proxy.CameraInfo;
import com.obmetra.jsputils.EncodingUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class IpcAppStandIn extends BroadcastReceiver {
	static final String[] ACTIONS = {"GET_CAMERA_LIST", "GET_BITMAP", "SET_RELAY", "GOTO_PRESET", "LOGOUT"};
	static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

	private final String actionPrefix;
	private final List<CameraInfo> cameras = new ArrayList<CameraInfo>();

	public IpcAppStandIn(String appPackage) {
		actionPrefix = appPackage + ".ipc_wear_proxy.";
	}

	public IpcAppStandIn addCamera(int id, String name, boolean hasRelay, boolean hasPreset) {
		CameraInfo camera = new CameraInfo();
		camera._iCameraId = id;
		camera._strCameraName = name;
		camera._bHasRelay = hasRelay;
		camera._bHasPreset = hasPreset;
		cameras.add(camera);
		return this;
	}

	public void register(Context ctx) {
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(actionPrefix + action);
		}
		ctx.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction().substring(actionPrefix.length());
		int cameraId = intent.getIntExtra("cameraId", -1);
		CameraInfo camera = null;
		for (CameraInfo each : cameras) {
			if (each._iCameraId == cameraId) {
				camera = each;
			}
		}
		Bundle results = getResultExtras(true);
		boolean ok = true;
		if (action.equals("GET_CAMERA_LIST")) {
			StringBuilder list = new StringBuilder();
			for (CameraInfo each : cameras) {
				list.append('{').append(each._iCameraId).append(',')
					.append(EncodingUtils.urlEncode(each._strCameraName)).append(',')
					.append(each._bHasRelay ? 1 : 0).append(',')
					.append(each._bHasPreset ? 1 : 0).append("}, ");
			}
			results.putString("cameraList", list.toString());
		} else if (action.equals("GET_BITMAP")) {
			ok = (camera != null);
			results.putInt("cameraId", cameraId);
			if (ok) {
				results.putByteArray("bitmap", frame(cameras.indexOf(camera)));
			}
		} else if (action.equals("SET_RELAY")) {
			ok = (camera != null && camera._bHasRelay);
			results.putInt("cameraId", cameraId);
			results.putBoolean("relayResult", ok);
		} else if (action.equals("GOTO_PRESET")) {
			ok = (camera != null && camera._bHasPreset);
			results.putInt("cameraId", cameraId);
			results.putBoolean("presetResult", ok);
		}
		results.putInt("Result", ok ? 1 : 0);
	}

	static byte[] frame(int index) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(COLOURS[index % COLOURS.length]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
