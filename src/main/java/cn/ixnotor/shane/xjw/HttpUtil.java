/*
 * Static helpers for the app's HTTP calls. loadJSON does a GET and postMsg does a POST with a raw
 * body, and each returns the response lines joined with no separators. login and loginTeacher post
 * a URL-encoded credential form through a new Apache client and return the GBK-decoded body, or
 * null. Both login methods share static state: each replaces localContext with a new context
 * holding a cookie store. On a 200 reply they publish that store's cookies in cookies, which
 * LoginActivity's handler reads after the worker thread finishes the call.
 */
package cn.ixnotor.shane.xjw;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class HttpUtil {
	/**
	 * Replaced on every login call; it holds the cookie store that request used.
	 */
	private static BasicHttpContext localContext;
	/**
	 * Cookies from the last login that reached the 200 path. A failed attempt leaves the earlier
	 * list in place, and the field stays null until the first success.
	 */
	public static List<Cookie> cookies ;
/**
 * Errors never reach the caller: a malformed URL is swallowed and an I/O failure is logged, so the
 * result is whatever was read before the failure, often the empty string. Lines are decoded with
 * the platform default charset and joined with no newline, so a reply of "a\nb" returns "ab".
 */
public static String loadJSON(String urlString) {
		
		StringBuilder json = new StringBuilder();
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				json.append(inputLine);
			}
			in.close();
		} catch (MalformedURLException e) {
			
		} catch (IOException e) {
			Log.e("log", "------" + e);
		}
		Log.e("json", json.toString() + "-----返回数据");
		return json.toString();

	}
/**
 * Unlike loadJSON, this lets IOException escape, including the one HttpURLConnection raises from
 * getInputStream on an error status such as 404. A null data sends the POST with no body. The body
 * is encoded with the platform default charset, and the reply is read as UTF-8.
 */
public static String postMsg(String serverUrl, String data) throws IOException {  
    OutputStream out = null;  
    URL url = new URL(serverUrl);  
    HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();  
    String response = "";  
    /** 
     * 设置关键值 
     */  
    // 以post方式提交表单，默认get方式 
    httpUrlConnection.setRequestMethod("POST");  
    httpUrlConnection.setDoInput(true);  
    httpUrlConnection.setDoOutput(true);  
    httpUrlConnection.setUseCaches(false);  
    httpUrlConnection.setRequestProperty("Charset", "UTF-8");  
    // Both limits are in milliseconds, so connecting and each read may wait up to 15 seconds.
    httpUrlConnection.setConnectTimeout(15000);  
    httpUrlConnection.setReadTimeout(15000);  
    /** 
     * 设置传递的参数 
     */  
    if (data != null) {  
        // Writing the body must happen before getInputStream, which sends the request and reads
        // the reply.
        out = httpUrlConnection.getOutputStream();  
        out.write(data.getBytes());  
    }  
    /** 
     * 获取返回的数据 
     */  
    InputStream inputStream = httpUrlConnection.getInputStream();  
    BufferedReader reader = new BufferedReader(new InputStreamReader(  
            inputStream, "utf-8"));  
    StringBuilder buffer = new StringBuilder();  
    String line = null;  
    while ((line = reader.readLine()) != null) {  
        buffer.append(line);  
    }  
    response = buffer.toString();  
    if (out != null) {  
        out.close();  
    }  
    if (inputStream != null) {  
        inputStream.close();  
    }  
    if (httpUrlConnection != null) {  
        httpUrlConnection.disconnect();  
    }  
    return response;  
}
/**
 * Same flow as login, but the credentials go under user_name and pwd. It returns the reply body on
 * 200, and null on any other status or any exception.
 */
public static String loginTeacher(String url,String name,String pwd) { 
	String html="";
	HttpClient httpClient = null;
	try {
	httpClient = new DefaultHttpClient();
	 CookieStore cookieStore = new BasicCookieStore();
		    // 创建一个本地上下文信息
		    localContext = new BasicHttpContext();
		     // Binding the store to the context lets execute fill it with the cookies the reply
		     // sets, which are read back below.
		     localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	HttpPost req = new HttpPost(url);
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_name", name));
	params.add(new BasicNameValuePair("pwd", pwd));
	// This goes into the encoded form as an ordinary field next to the credentials, not as a
	// request header.
	params.add(new BasicNameValuePair("context-type", "application/x-www-form-urlencoded"));
	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params ,
	"utf-8");
	req.setEntity(entity);
	HttpResponse resp = httpClient.execute(req,localContext); 
	if(resp.getStatusLine().getStatusCode() == 200){
		//获取返回对象 
		HttpEntity he = resp.getEntity(); 
		//通过返回对象获取返回数据 
		InputStream content = he.getContent();
		// The reply is decoded as GBK whatever charset the server declares.
		BufferedReader buffer=new BufferedReader(new InputStreamReader(content,"gbk"));
		String line = null;
		while((line=buffer.readLine())!=null){
			html+=line;
		}
		// Assigned only on the 200 path, so a failed status keeps the previous list.
		cookies= cookieStore.getCookies();
		
	    System.out.println("cookies.size():"+cookies.size());
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				Log.e("Log", "- "
						+ cookies.get(i).getName());
			}
		}
   buffer.close();
	}
	else{
		System.out.println("UtilsLogin:"+resp.getStatusLine().getStatusCode());
		// Null is how callers tell failure apart from a 200 reply with an empty body.
		html = null;
	}
	
	} catch (Exception e) {
		e.printStackTrace();
		html = null;
	} finally {
	// Shutting down the manager releases the connection whether the request succeeded, failed or
	// threw.
	if (httpClient != null) {
	// 释放连接 
	httpClient.getConnectionManager().shutdown();
	}
	}
	return html;
	}

/**
 * Posts username and password as a UTF-8 form. An empty string means a 200 reply with an empty
 * body; null means a non-200 status or an exception.
 */
public static String login(String url,String name,String pwd) { 
String html="";
HttpClient httpClient = null;
	try {
	httpClient = new DefaultHttpClient();
	CookieStore cookieStore = new BasicCookieStore();
    // 创建一个本地上下文信息
    localContext = new BasicHttpContext();
     localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	HttpPost req = new HttpPost(url);
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("username", name));
	params.add(new BasicNameValuePair("password", pwd));
	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params ,
	"utf-8");
	req.setEntity(entity);
	HttpResponse resp = httpClient.execute(req,localContext); 
	if(resp.getStatusLine().getStatusCode() == 200){
		//获取返回对象 
		HttpEntity he = resp.getEntity(); 
		//通过返回对象获取返回数据 
		InputStream content = he.getContent();
		BufferedReader buffer=new BufferedReader(new InputStreamReader(content,"gbk"));
		String line = null;
		while((line=buffer.readLine())!=null){
			html+=line;
		}
		cookies= cookieStore.getCookies();
		
	    System.out.println("cookies.size():"+cookies.size());
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				Log.e("Log", "- "
						+ cookies.get(i).getName());
			}
		}
   buffer.close();
	}
	else{
		System.out.println("UtilsLogin:"+resp.getStatusLine().getStatusCode());
		html = null;
	}
	
	} catch (Exception e) {
		e.printStackTrace();
		html = null;
	} finally {
	if (httpClient != null) {
	// 释放连接 
	httpClient.getConnectionManager().shutdown();
	}
	}
	return html;
	}
}
