/*
 * Wraps the device REST endpoints. Each public method builds a form parameter map with the session
 * token from Session, posts it through HttpPoster, and parses the JSON reply into a map with
 * Jackson. getDevice, listDevices, updateDevice and deleteDevice accept a reply only when its
 * "code" reads "200". getDevice and listDevices then pass the "result" data through toDevice.
 * Failures surface in different ways per method: null, an empty list, false, or an AppException
 * from saveDevice.
 */
package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.exception.AppException;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.HttpPoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理device的http请求
 * 
 */
public final class DeviceApi {

    /**
     * Endpoint addresses; each public method posts to exactly one of these.
     */
    private static String getDeviceUrl = "http://www.brabenor.com/rest/front/device/getDeviceByDeviceId";
    private static String updateDeviceUrl = "http://www.brabenor.com/rest/front/device/updateDevice";
    private static String saveDeviceUrl = "http://www.brabenor.com/rest/front/device/saveDevice";
    private static String pagerUrl = "http://www.brabenor.com/rest/front/device/pager";
    private static String deleteDeviceUrl = "http://www.brabenor.com/rest/front/device/deleteDevice";

    /**
     * 获取设备信息
     * 
     * 1.url: /rest/front/device/getDeviceByDeviceId 2.param: brabenor_token (added here) plus the
     * given parameters
     * 
     * @param param
     * @return the device, or null on failure
     */
    public static Device getDevice(Map param) {
	// The token is written into the caller's own map, replacing any token entry already there. A
	// null or unmodifiable map throws here, before the try, so the exception reaches the caller
	// instead of becoming null.
	param.put("brabenor_token", Session.getInstance().getToken());
	ObjectMapper objectMapper = new ObjectMapper();
	try {
	    String message = HttpPoster.post(getDeviceUrl, param);
	    // If the reply has no "code" key, the toString on the next line throws
	    // NullPointerException, which the catch turns into null.
	    Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);

	    // Going through toString lets a numeric code and a string code match alike: JSON 200 and
	    // JSON "200" both become "200".
	    String code = desc.get("code").toString();
	    if (!"200".equals(code)) {
		return null;
	    }
	    // If "result" is absent, toDevice throws on the null map and the method returns null.
	    Map result = (Map) desc.get("result");
	    return toDevice(result);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * 获取设备列表
     * 
     * 1.url: /rest/front/device/pager 2.param: brabenor_token, userId
     * 
     * @return the devices, empty on failure
     */
    public static List listDevices() {
	Map param = new HashMap();
	param.put("brabenor_token", Session.getInstance().getToken());
	param.put("userId", Session.getInstance().getToken());
	ObjectMapper objectMapper = new ObjectMapper();
	// The list is created before the try, so every failure path returns a list and never null.
	List<Device> list = new ArrayList<Device>();
	try {
	    String message = HttpPoster.post(pagerUrl, param);
	    Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);

	    String code = desc.get("code").toString();
	    if (!"200".equals(code)) {
		return list;
	    }
	    Map result = (Map) desc.get("result");
	    // An entry that lacks deviceId or deviceNumber throws inside the loop. The catch then
	    // returns the devices already added, so the result can be partial as well as empty.
	    List<Map> content = (List<Map>) result.get("content");
	    for (Map map : content) {
		Device device = toDevice(map);
		list.add(device);
	    }
	    return list;
	} catch (Exception e) {
	    return list;
	}

    }

    /**
     * Both fields go through toString, so a numeric JSON value such as 42 is stored as "42". A
     * missing key throws NullPointerException, which every caller catches.
     */
    private static Device toDevice(Map result) {
	Device device = new Device();
	device.setDeviceId(result.get("deviceId").toString());
	device.setDeviceNumber(result.get("deviceNumber").toString());
	return device;
    }

    /**
     * 向服务器发送保存该设备的请求
     * 
     * 1.url: /rest/front/device/saveDevice 2.param: brabenor_token, deviceId, deviceNumber
     * 
     * @param device
     * @return the server response
     */
    public static Map saveDevice(Device device) throws AppException {
	Map param = new HashMap();
	param.put("brabenor_token", Session.getInstance().getToken());
	param.put("deviceId", device.getDeviceId());
	param.put("deviceNumber", device.getDeviceNumber());
	ObjectMapper objectMapper = new ObjectMapper();
	try {
	    String message = HttpPoster.post(saveDeviceUrl, param);
	    // The whole parsed reply is returned without looking at "code", so the caller must check
	    // success itself.
	    return objectMapper.readValue(message, HashMap.class);
	} catch (Exception e) {
	    // Network, parse and read failures all become one AppException carrying the localized
	    // save-error message.
	    throw new AppException(Messages.get("ui.mainframe.device.save.error"));
	}
    }

    /**
     * 向服务器发送更新设备的请求
     * 
     * 1.url: /rest/front/device/updateDevice 2.param: brabenor_token, deviceId, deviceNumber
     * 
     * @param device
     * @return true once the server has saved it
     */
    public static boolean updateDevice(Device device) {
	Map param = new HashMap();
	param.put("brabenor_token", Session.getInstance().getToken());
	param.put("deviceId", device.getDeviceId());
	param.put("deviceNumber", device.getDeviceNumber());
	ObjectMapper objectMapper = new ObjectMapper();
	try {
	    String message = HttpPoster.post(updateDeviceUrl, param);
	    Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);

	    String code = desc.get("code").toString();
	    if (!"200".equals(code)) {
		// A non-200 code is thrown and caught just below, so it ends the same way as a network
		// failure: a printed stack trace and false.
		throw new Exception("server 500");
	    }
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * 向服务器发送删除设备的请求
     * 
     * 1.url: /rest/front/device/deleteDevice 2.param: brabenor_token, deviceId
     * 
     * @param device
     * @return true once the server has deleted it
     */
    public static boolean deleteDevice(Device device) {
	Map param = new HashMap();
	param.put("brabenor_token", Session.getInstance().getToken());
	param.put("deviceId", device.getDeviceId());
	ObjectMapper objectMapper = new ObjectMapper();
	try {
	    String message = HttpPoster.post(deleteDeviceUrl, param);
	    Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);

	    String code = desc.get("code").toString();
	    if (!"200".equals(code)) {
		// Uses the same pattern as updateDevice: a rejected reply and a failed request both return
		// false.
		throw new Exception("server 500");
	    }
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

}
