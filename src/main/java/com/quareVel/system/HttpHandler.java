package com.quareVel.system;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHandler {
    /**
     * Returns null on a protocol or I/O failure. Unlike the POST path, no timeouts are set here,
     * so the client defaults apply. The call blocks, and Android rejects network calls on the main
     * thread.
     */
    public String getResponse(String url) {
        try {
            return EntityUtils.toString(prepareHttpRequest(url));
        } catch (ClientProtocolException e) {
        	Log.d(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        } catch (IOException e) {
        	Log.d(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
        return null;
    }
    
    /**
	 * Send out the post query to server and return the response body<br>
	 * @see {@link #prepareHttpPost(String, List)}
	 * @param url The server <b>URL</b> to connect in order to get the response
	 * @param nameValuePair The key-value pair to be post to the server
	 * @return The body of the server's response
	 * @throws ConnectTimeoutException
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
    public String getPostResponse(String url, List<NameValuePair> nameValuePair) throws ConnectTimeoutException, ParseException, ClientProtocolException, UnsupportedEncodingException, IOException {
    	// Exceptions propagate to the caller, and the body is returned whatever the HTTP status.
    	return EntityUtils.toString(prepareHttpPost(url, nameValuePair));
    }
    
    /**
     * Send our the http request to server and return the entity object<br>
     * @see {@link #prepareHttpPost(String, List)}
     * @param url The server URL the connect to
     * @return <b>Mixed</b> The entity object represents the server's response
     * @throws ClientProtocolException
     * @throws IOException
     */
    private HttpEntity prepareHttpRequest(String url) throws ClientProtocolException, IOException {
        // Creates a new client per request, so no connection is reused between calls.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        // Any status, including errors, comes back as a response here. Only transport failures
        // throw.
        HttpResponse httpResponse = httpClient.execute(httpGet);
        return httpResponse.getEntity();
    }
    
    /**
     * Send our the http request to server and return the entity object<br>
     * @see {@link #prepareHttpRequest(String)}
     * @param url The server URL the connect to
     * @param nameValuePair The key-value pair to be post to the server
     * @return <b>Mixed</B> The entity object represents the server's response
     * @throws ClientProtocolException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws ConnectTimeoutException
     */
    private HttpEntity prepareHttpPost(String url, List<NameValuePair> nameValuePair) throws ClientProtocolException, UnsupportedEncodingException, IOException, ConnectTimeoutException {
    	HttpPost httpPost = new HttpPost(url);
    	HttpParams httpParameters = new BasicHttpParams();
    	// Applies to connecting and to each wait for data separately, so a slowly trickling
    	// response can take longer than 30 seconds in total.
    	int timeout = 30000; // 30 seconds
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeout); // Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used. 
    	HttpConnectionParams.setSoTimeout(httpParameters, timeout); // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        
        // Set the post parameter which need to post to server
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        
        // Get the response from server
        HttpResponse httpResponse = httpClient.execute(httpPost);
    	return httpResponse.getEntity();
    }
}
