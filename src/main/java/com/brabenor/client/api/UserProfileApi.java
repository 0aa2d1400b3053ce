/*
 * Updates the user's profile on the server. updateNickName posts the new nickname with the session
 * token. uploadAvatar works in two steps: postFile sends the image as multipart, then the stored
 * file's address from the upload reply's "result" is posted as the avatar. Only when both replies
 * report code "200" does it record the address in Session and try to save a local copy. Both
 * public methods report the outcome as a boolean, and exceptions raised during the requests become
 * false.
 */
package com.brabenor.client.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brabenor.client.config.AppPaths;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.FileUtil;
import com.brabenor.client.util.HttpPoster;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public final class UserProfileApi {

  private static String modifyAvatarUrl = "http://www.brabenor.com/rest/front/user/modifyAvatarOrNickName";
  private static String uploadUrl = "http://www.brabenor.com/rest/front/storage/upload";

  public static boolean updateNickName(String nickName) {
    Map param = new HashMap();
    param.put("brabenor_token", Session.getInstance().getToken());
    param.put("nickName", nickName);
    ObjectMapper objectMapper = new ObjectMapper();
    String message;
    try {
      // The same endpoint handles nickname and avatar changes; only the key sent differs
      // ("nickName" here, "avatar" in uploadAvatar).
      message = HttpPoster.post(modifyAvatarUrl, param);
      Map desc = objectMapper.readValue(message, HashMap.class);
      String code = desc.get("code").toString();
      if (!"200".equals(code)) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean uploadAvatar(String path) {
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      // postFile throws for any status outside 200–299, and the outer catch turns that into false.
      String uploadMessage = postFile(uploadUrl, path);
      Map uploadMap = objectMapper.readValue(uploadMessage, HashMap.class);
      String uploadCode = uploadMap.get("code").toString();
      if (!"200".equals(uploadCode)) {
        return false;
      }
      // The result value is used directly as the avatar address, so the upload reply must carry it
      // as a plain value under "result".
      String url = uploadMap.get("result").toString();
      Map param = new HashMap();
      param.put("brabenor_token", Session.getInstance().getToken());
      param.put("avatar", url);
      try {
        String message = HttpPoster.post(modifyAvatarUrl, param);
        Map<String, Object> desc = objectMapper.readValue(message, HashMap.class);
        String code = desc.get("code").toString();
        if (!"200".equals(code)) {
          return false;
        }
        // Session is updated before the local save, so the in-memory avatar matches the server
        // even if the download below fails.
        Session.getInstance().setAvatar(url);
        try {
          // 在这保存avatar到本地
          FileUtil.saveFile(url, "avatar.png", AppPaths.avatarDir);
          return true;
        } catch (Exception e) {
          // A failed local save still returns true, because the server has already accepted the
          // new avatar.
          return true;
        }
      } catch (Exception e) {
        return false;

      }
    } catch (Exception e) {
      return false;
    }
  }

  // uploads the file as multipart field "file", passing the token as a query parameter
  private static String postFile(String url, String path) throws Exception {
    // createSystem builds a client configured from JVM system properties. The finally block closes
    // it on every path, including a thrown status error.
    CloseableHttpClient httpClient = HttpClients.createSystem();
    try {
      // The token travels in the query string because the multipart body carries only the file
      // part.
      url += "?brabenor_token=" + Session.getInstance().getToken();
      HttpPost httppost = new HttpPost(url);

      MultipartEntity reqEntity = new MultipartEntity();
      FileBody fileBody = new FileBody(new File(path));
      reqEntity.addPart("file", fileBody);
      httppost.setEntity(reqEntity);

      // The handler returns the body for statuses 200–299, so 201 is accepted. Any other status,
      // such as 404, throws ClientProtocolException out of postFile.
      String responseBody = httpClient.execute(httppost, new ResponseHandler<String>() {
        public String handleResponse(final HttpResponse response) throws ClientProtocolException,
            IOException {
          int status = response.getStatusLine().getStatusCode();
          if (status >= 200 && status < 300) {
            HttpEntity entity = response.getEntity();
            return entity != null ? EntityUtils.toString(entity) : null;
          } else {
            throw new ClientProtocolException("Unexpected response status: " + status);
          }
        }
      });
      return responseBody;
    } finally {
      httpClient.close();
    }
  }

  /**
   * Copies text line by line with the platform default charset and ends every written line with
   * "\r\n", so a final line gains a line break even if the source had none. It returns without
   * copying when the paths are equal, when the source is missing, or when the destination does not
   * already exist.
   */
  private static void copyFile(String src, String dist) throws Exception {
    if (src.equals(dist))
      return;
    File srcFile = new File(src);
    File distFile = new File(dist);
    if (!srcFile.exists())
      return;
    if (!distFile.exists())
      return;
    final BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(
        srcFile)));
    final BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
        distFile)));
    String lineStr;
    while ((lineStr = bufReader.readLine()) != null) {
      bufWriter.write(lineStr + "\r\n");
    }
    bufWriter.close();
    bufReader.close();
  }

}
