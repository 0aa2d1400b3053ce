/*
 * Asks the server for an ERP login redirect with the session token and returns the "redirect"
 * string from the reply's "result" object. The "code" field is never checked. A missing result, a
 * non-string redirect, or a network or parse error all give null.
 */
package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.HttpPoster;

import java.util.HashMap;
import java.util.Map;

public final class ErpApi {

  private static String erpLoginUrl = "http://console.brabenor.com/rest/front/erp/goErpLogin";

  public static String getErpLoginRedirect() {
    Map param = new HashMap();
    param.put("brabenor_token", Session.getInstance().getToken());
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      String message = HttpPoster.post(erpLoginUrl, param);
      Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);

      Map result = (Map<String, Object>) desc.get("result");
      return (String) result.get("redirect");
    } catch (Exception e) {
      return null;
    }
  }

}
