/*
 * Sends a form-encoded HTTP POST and returns the response body as a string. Each call builds a
 * fresh client from system settings and closes it in the finally block, so no connection is kept
 * between calls. Only 2xx replies give a body; any other status raises ClientProtocolException.
 */
package com.brabenor.client.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class HttpPoster {
	private static void testLogin() throws Exception{
		String url = "http://passport.example/rest/member/login";
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", "13800000000");
		params.put("password", "PASSWORD");
		
		System.out.println(HttpPoster.post(url, params));
	}
	
	
	public static String post(String url, Map<String, String> params) throws Exception{
		CloseableHttpClient httpClient = HttpClients.createSystem();
        try {
            HttpPost httpPost = new HttpPost(url);
            // With null params the POST goes out with no body.
            if(params != null) {
            	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            	for(Map.Entry<String, String> entry : params.entrySet()) {
            		nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            	}
            	// Pairs are sent as UTF-8 form fields, so {q=a b} becomes q=a+b.
            	httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            }
            // The raw ResponseHandler returns Object, hence the cast.
            return (String) httpClient.execute(httpPost, new ResponseHandler() {

				private static String extractBody(HttpResponse response)
						throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
		            if (status >= 200 && status < 300) {
		                HttpEntity entity = response.getEntity();
		                return entity != null ? EntityUtils.toString(entity) : null;
		            } else {
		                throw new ClientProtocolException("Unexpected response status: " + status);
		            }
				}

				@Override
				public final Object handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					int status = response.getStatusLine().getStatusCode();
		            // A 204 with no entity yields null; a 404 throws.
		            if (status >= 200 && status < 300) {
		                HttpEntity entity = response.getEntity();
		                // EntityUtils.toString uses the entity's declared charset, falling back to
		                // ISO-8859-1 when none is given.
		                return entity != null ? EntityUtils.toString(entity) : null;
		            } else {
		                throw new ClientProtocolException("Unexpected response status: " + status);
		            }
				}
			});
            
        } finally {
        	// The handler has already read the body, so closing the client here loses nothing.
        	httpClient.close();
        }
	}
}
