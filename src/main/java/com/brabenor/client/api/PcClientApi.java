/*
 * Fetches the most recent client release. It posts the session token, accepts the reply only when
 * "code" reads "200", and converts the "result" object into an UpdateInfo through toVersionInfo. A
 * non-200 code, a network or parse error, or a missing field all give null, so callers cannot tell
 * these cases apart.
 */
package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.model.UpdateInfo;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.HttpPoster;

import java.util.HashMap;
import java.util.Map;

public final class PcClientApi {

  private static String recentPcClientUrl = "http://www.brabenor.com/rest/front/pc/getRecentPcClient";

  public static UpdateInfo getRecentPcClient() {
    Map param = new HashMap();
    param.put("brabenor_token", Session.getInstance().getToken());
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      String message = HttpPoster.post(recentPcClientUrl, param);
      Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);
      String code = desc.get("code").toString();
      if (!"200".equals(code)) {
        return null;
      }
      Map result = (Map<String, Object>) desc.get("result");
      return toVersionInfo(result);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Each field goes through toString, so a numeric version such as 2 becomes "2". A missing key
   * throws, and getRecentPcClient then returns null.
   */
  private static UpdateInfo toVersionInfo(Map desc) {
    UpdateInfo versionInfo = new UpdateInfo();
    versionInfo.setVersion(desc.get("version").toString());
    versionInfo.setUrl(desc.get("url").toString());
    return versionInfo;
  }

}
