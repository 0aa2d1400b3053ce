/*
 * Posts the session token to the principal endpoint and returns the whole parsed JSON reply as a
 * map, leaving any "code" check to the caller. Network or parse errors give null.
 */
package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.HttpPoster;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理用户获取principal信息
 * 
 * 
 */
public final class PrincipalApi {
    
    private static String principalUrl = "http://www.brabenor.com/rest/getPrincipal";
    
    /**
     * 用户进行获取principal请求
     * 
     * 1.url: /rest/getPrincipal 2.param: brabenor_token
     * 
     * @return the server response, or null on failure
     */
    public static Map getPrincipal() {
	Map param = new HashMap();
	param.put("brabenor_token", Session.getInstance().getToken());
	ObjectMapper objectMapper = new ObjectMapper();
	try {
	    String message = HttpPoster.post(principalUrl, param);
	    // A reply that parses as JSON but is not an object cannot be read into a HashMap, and it
	    // also ends in null.
	    return objectMapper.readValue(message, HashMap.class);
	} catch (Exception e) {
	    return null;
	}
    }
    
}
