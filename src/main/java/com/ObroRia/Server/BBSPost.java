/*
 * Posts a multipart form to the server's interface script on a fresh HTTP client and parses the
 * first reply line as JSON; if that line is missing or does not start with '{', a fixed fallback
 * object is returned instead.
 */
package com.ObroRia.Server;

import com.ObroRia.Utile.Utile;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSPost {
	public JSONObject Post(MultipartEntity multipartEntity) throws IOException, JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Utile.server("203.0.113.10") + "/university/Interface.php");
		String StringResult;
		JSONObject jsonReturn = null;
		httpPost.setEntity(multipartEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Only the first line is read, so the JSON must arrive on a single line.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
		try {
			StringResult=bufferedReader.readLine();
		} finally {
			bufferedReader.close();
			httpClient.getConnectionManager().shutdown();
		}
		jsonReturn = defaultMessage();
		// A null, empty or non-'{' line keeps the fallback.
		if (StringResult!=null&&!StringResult.equals("")&&StringResult.charAt(0) == '{') {
			jsonReturn = new JSONObject(StringResult);
		}
		
		return jsonReturn;
	}
	
	private JSONObject defaultMessage() throws JSONException {
		String m = "{s:'-1',e:'网络连接不可用'}";
		return new JSONObject(m);
	}
}
