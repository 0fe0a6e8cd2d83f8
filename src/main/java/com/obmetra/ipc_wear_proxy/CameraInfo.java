/*
 * Serializable record of one camera's id, name, relay and preset support.
 */
package com.obmetra.ipc_wear_proxy;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	public int _iCameraId;
	public String _strCameraName;
	public boolean _bHasRelay;
	public boolean _bHasPreset;
}
