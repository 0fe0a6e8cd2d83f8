/*
 * Parses the handheld's camera-list reply: initiateRequest sends the request path to the handheld,
 * supports accepts only the response path, and process turns the message text into CameraInfo
 * entries and hands the list to ResponseListeners through fire.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.obmetra.common.Ptr;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.CameraInfo;
import com.obmetra.jsputils.EncodingUtils;
import com.obmetra.listeners.InterfaceListeners;

import java.util.ArrayList;
import java.util.List;

public class CameraListHandler 
extends InterfaceListeners<CameraListHandler.ResponseListener> 
implements MessageHandler.HandlerInterface 
{
	final static String TAG = CameraListHandler.class.getSimpleName();
	
	final static String PATH_REQUEST  = "/v1/cameraList/request";
	final static String PATH_RESPONSE = "/v1/cameraList/response";
	
	public static boolean initiateRequest(Context ctx) {
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST);
	}//initiateRequest
	
	CameraListHandler() {
		super(ResponseListener.class);
	}//CameraListHandler

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		boolean output = StringUtils.equals(PATH_RESPONSE, strPath);
		return output;
	}//supports
	
	public interface ResponseListener {
		public void notifyCameraListResponse(List<CameraInfo> cameras);
	}//ResponseListener

	@Override
	public boolean process(Context ctx, MessageEvent messageEvent) {
		boolean output = false;
		List<CameraInfo> cams = null;
		try {
			byte[] arrBytes = messageEvent.getData();
			// With null or empty data, cams stays null, so listeners get null rather than an empty
			// list.
			if (arrBytes != null && arrBytes.length > 0) {
				String strText = new String(arrBytes);
				
				cams = new ArrayList<CameraInfo>();
				
				Ptr<Integer> pIndex = new Ptr<Integer>(0);
				while (true) {
					// pIndex carries the search position between calls, so each pass reads the
					// next braced item until none is left.
					String strItem = StringUtils.getValueBetween(strText, "{", "}, ", pIndex);
					if (strItem == null)
						break;
					
					// format is:
					// cameraId,cameraName,hasRelay,hasPreset
					
					CameraInfo camInfo = new CameraInfo();
					
					// For example, "3,Door,1,0" gives id 3, name decoded from "Door", relay true
					// and preset false; an item with fewer than four parts throws, the catch logs
					// it, no listener is notified and process returns false.
					String[] arrParts = strItem.split(",");
					camInfo._iCameraId = StringUtils.toint(arrParts[0], -1);
					camInfo._strCameraName = EncodingUtils.decodeVar(arrParts[1]);
					camInfo._bHasRelay = "1".equals(arrParts[2]);
					camInfo._bHasPreset = "1".equals(arrParts[3]);

					// Items whose id is negative, including unparsable ones that default to -1, or
					// whose decoded name is null are dropped.
					if (camInfo._iCameraId >= 0 && camInfo._strCameraName != null)
						cams.add(camInfo);
				}//while
			}//if
			
			fire.notifyCameraListResponse(cams);
			
			output = true;
		}//try
		catch (Exception ex) {
			Log.e(TAG, "process camera list failed", ex);
		}//catch
		
		return output;
	}//process


}//class CameraListHandler
