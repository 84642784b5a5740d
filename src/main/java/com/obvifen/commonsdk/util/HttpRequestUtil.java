/*
 * Sends HTTP requests through a HttpURLConnection wrapped by Firebase Performance instrumentation,
 * and converts byte data to and from GZIP in memory. doRequest and httpPostWithRetry try the main
 * URL once and then the backup URL up to twice, logging each failure and throwing after the third.
 * baseHttpRequest makes one attempt and swallows errors, and sendGet and sendPost only fix its
 * method. Apart from the log tag, the methods share no state.
 */
package com.obvifen.commonsdk.util;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpRequestUtil {
	
	private static String TAG = HttpRequestUtil.class.getName();

	/**
	 * Form-encodes param as a POST body and returns the response joined without line breaks, since
	 * readLine drops them. param must be non-null because it is logged first. A failure on the
	 * third attempt throws a new Exception carrying the last cause's text.
	 */
	public static String doRequest(String mainUrlString,String backupUrlString,
			Map<String, String> param) throws Exception{
		Log.i(TAG, String.format("doRequest mainUrlString:%s backupUrlString:%s params:%s"
				, mainUrlString,backupUrlString,param.toString()));
		InputStream is = null;
		String urlToConnect = mainUrlString;
		String responseString = null;
		int statusCode = 0;
		HttpURLConnection conn =null;
		// The update clause runs only after a caught failure, since success leaves by break;
		// attempts go main (i=0), backup (i=1), backup (i=2).
		for(int i = 0;;i++,urlToConnect=backupUrlString){
			try{
				StringBuffer strBufForNet = new StringBuffer();
				URL url = new URL(urlToConnect);
				conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

				//设置连接主机超时（单位：毫秒）
				conn.setConnectTimeout(10000);
				//设置从主机读取数据超时（单位：毫秒）
				conn.setReadTimeout(10000);
				// You need to set it to true if you want to send or receive data
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// If GET, the default value is "GET"
				conn.setRequestMethod("POST");
				// Form encoding
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				StringBuffer params = new StringBuffer();
				// Set the param
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// if null, ignore
					if (entry.getKey() != null && entry.getValue() != null) {
						// Example: entries a=1 and b="x y" give "a=1&b=x+y&", and the trailing '&'
						// is trimmed below; pair order follows the map's iteration order.
						params.append(URLEncoder.encode(entry.getKey()
								.toString(), "UTF-8"));
						params.append("=");
						params.append(URLEncoder.encode(entry.getValue()
								.toString(), "UTF-8"));
						params.append("&");
					} else {
						Log.e("HttpReq", "contains null key-value ");
					}
				}
				if (params.length() > 0) {
					params = params.deleteCharAt(params.length() - 1);
				}
				Log.e(TAG, params.toString());
				// getBytes() without an argument encodes with the platform default charset.
				byte[] bypes = params.toString().getBytes();
				OutputStream outStream = conn.getOutputStream();
				outStream.write(bypes);
				outStream.flush();
				outStream.close();
				statusCode = conn.getResponseCode();
				Log.e(TAG, "statusCode: " + statusCode);
				// Any status other than 200, including other 2xx codes, is treated as a failed
				// attempt.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				}else{
					throw new Exception("Error occur when try to visit the url:" + url.getPath()
							+ " using HttpURLConnection");
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "utf-8"));
				String line = null;
				while ((line = in.readLine()) != null) {
					strBufForNet.append(line);
				}
				responseString = strBufForNet.toString();
				in.close();
				is.close();
				Log.i("Static HttpConnect Error", "TryNume:" + i + ";Success");
				break;
			}catch(Exception e){
				if(i<2){
					Log.e("Static HttpConnect Error", "TryNume:" + i + ";Error occur execute HttpRemoteProxy.performImpl(), the caused by "+e);
				}else{
					throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by "+e);
				}
			}finally{
				// Runs after every attempt, whether it succeeded or failed.
				if(conn != null){
					conn.disconnect();
				}
			}
		}
		return responseString;
	}
    /** 输入流转字符串 */
    public String convertInputStreamToByteArray(InputStream in) {

        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream _array = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count = -1;
            while ((count = in.read(data)) != -1) {
                _array.write(data, 0, count);
            }
            return new String(_array.toByteArray());
        } catch (Exception e) {

        }

        return null;
    }
	
	/**
	 * 利用GZip算法压缩
	 */
	public static byte[] compress(byte[] array) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(array);  
	    ByteArrayOutputStream out = new ByteArrayOutputStream();  
	    compress(in, out); 
	    // The two-argument compress has already finished the GZIP trailer, so the bytes taken here
	    // are complete.
	    byte[] compressed = out.toByteArray();
        out.flush();
        out.close();
        in.close();
	    return compressed;
	}

	/**
	 * Copies in to out in 1024-byte chunks through a GZIP stream; finish writes the trailer and
	 * close also closes out, while in is left open.
	 */
	public static void compress(InputStream in, OutputStream out)  
	        throws Exception {
		GZIPOutputStream gout = new GZIPOutputStream(out);  
	    byte[] buffer = new byte[1024];  
	    int size;  
	    while ((size = in.read(buffer, 0, buffer.length)) != -1) {  
	        gout.write(buffer, 0, size);  
	    }  
	    gout.finish();  
	    gout.close();  
	}
	
	/**
	 * 解压GZIP数据
	 * 
	 * @param is
	 */
	public static byte[] unzip(InputStream is) {
		if (is == null) {
            return null;
        }
		byte[] data = null;
		GZIPInputStream zipIs = null;
		ByteArrayOutputStream arrayOut = null;
		try {
			zipIs = new GZIPInputStream(is);
			arrayOut = new ByteArrayOutputStream();	
			data = new byte[1024];
 			int count = -1;
			while ((count = zipIs.read(data)) > 0 ) {
				arrayOut.write(data, 0, count);
			}
			Log.d(TAG, "Unzip -> done");
			zipIs.close();
   	        arrayOut.close();
			// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
			// afterwards.
			return arrayOut.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}


	/**
	 * Single request with no retry; any error is logged and whatever was read before it is
	 * returned, so an empty string can mean either failure or an empty body. A GET carries the
	 * params in the query string, other methods in the body.
	 */
	public static String baseHttpRequest(String url, String params, String method, int timeout) {
		Log.i(TAG, String.format("baseHttpRequest url:%s params:%s method:%s timeout:%d",
				url, params, method, timeout));
		String message = "";
		DataOutputStream dos = null;
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		try {
			boolean isGet = "GET".equals(method);
			// Example: for a GET with params "a=2", a url ending "/p?x=1" becomes ".../p?x=1&a=2",
			// and one without '?' gets "?a=2" appended.
			URL urlStr = new URL(isGet && params.length() > 0 ? url + (url.contains("?") ? "&" : "?") + params : url);
			Log.d(TAG, String.format("Send to %s String:\n%s", url,params));
			// A body would make the connection send POST, so a GET sends none.
			byte[] send_params = (isGet ? "" : params).getBytes("utf-8");
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlStr.openConnection());
			conn.setDoOutput(!isGet);
			conn.setDoInput(true);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Connection", "keep-alive");
			// For a GET the body is empty, so this sends a length of 0.
			conn.setRequestProperty("Content-Length", String.valueOf(send_params.length));
			conn.connect();

			if (!isGet) {
				dos = new DataOutputStream(conn.getOutputStream());

				dos.write(send_params, 0, send_params.length);
				dos.flush();
			}

			// getInputStream throws for error statuses, which reaches the catch with message still
			// empty or partly read.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				message += line;
			}
			Log.i(TAG, String.format("method %s send to %s String:\n%s got return String : \n %s",
					method, url, params, message));
		} catch (Exception e) {
			Log.e(TAG, String.format("method %s send to %s String:\n%s \n got Exception : \n %s",
					method, url, params, e.getMessage()));
			e.printStackTrace();
		}finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if(reader != null) {
					reader.close();
				}
				if(conn != null ) {
					conn.disconnect();
				}
			} catch (IOException e) {
				Log.e(TAG, String.format("close io casue Exception : \n%s", e.getMessage()));
				e.printStackTrace();
			}
		}

		return message;
	}
	public static String sendGet(String url, String params, int timeout) {
		return baseHttpRequest(url, params, "GET", timeout);
	}

	public static String sendPost(String url, String params, int timeout) {
		return baseHttpRequest(url,params,"POST", timeout);
	}


	/**
	 * Follows the same main-then-backup schedule as doRequest, but sends postData unchanged and
	 * rethrows the original exception after the third failure. The status code is not checked, so
	 * an error status fails only when getInputStream throws.
	 */
	public String httpPostWithRetry(String mainUrlString,String backupUrlString,String postData) throws Exception {
		Log.i(TAG, String.format("httpPostWithRetry mainUrlString:%s backupUrlString:%s finalPost:%s"
				, mainUrlString,backupUrlString,postData));
		String strUrl = mainUrlString;
		String status = "";
		for(int i = 0;;i++,strUrl=backupUrlString){
			HttpURLConnection conn =null;
			try{
				URL url = new URL(strUrl);
				QdLogger.i(TAG, String.format("Send to ComServer URL:%s \nString:\n%s",strUrl,postData));
				byte[] send_params = postData.getBytes("utf-8");
				conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Length", String.valueOf(send_params.length));
				conn.connect();
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

				dos.write(send_params,0,send_params.length);
				dos.flush();
				dos.close();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				// Reset on each attempt so text from an earlier failed read is not carried over.
				status = "";
				while ((line = reader.readLine()) != null) {
					status += line;
				}
				reader.close();
				QdLogger.i(TAG, "Get Server response: \n" + status);
				conn.disconnect();
				QdLogger.i(TAG, "访问成功: "+ status);
				break;
			}catch(Exception e){
				if(i<2){
					Log.e("socketTimeerror", "网络超时, 正在重试...");
				}else{
					Log.e("socketTimeerror", "网络异常, 访问失败"+strUrl);
					throw e;
				}
			}finally{
				if(conn !=null){
					conn.disconnect();
				}
			}
		}
		// Reached only after success, and strUrl then names whichever URL answered.
		ObvifenLoggerHelper.debug(TAG, strUrl+"?"+postData);
		ObvifenLoggerHelper.debug(TAG, "status:"+status);
		return status;
	}
}
