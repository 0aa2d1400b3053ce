package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.util.HttpPoster;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理用户登录
 * 
 * 
 */
public final class LoginApi {

  private static String loginUrl = "http://www.brabenor.com/rest/front/login/yxzLogin";

  /**
   * 用户进行登录请求
   * 
   * 1.url: /rest/front/login/yxzLogin 2.param: username, password
   * 
   * @param username
   * @param password
   * @return the server response, or null on failure
   */
  public static Map login(String username, String password) {
    // No brabenor_token is sent. The response is returned with its code unchecked. Null means the
    // request or the parse failed.
    Map param = new HashMap();
    param.put("username", username);
    param.put("password", password);
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      String message = HttpPoster.post(loginUrl, param);
      return objectMapper.readValue(message, HashMap.class);
    } catch (Exception e) {
      return null;
    }
  }

}
