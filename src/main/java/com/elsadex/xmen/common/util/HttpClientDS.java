/*
 * Sends HTTP requests through the shared client from HttpClientTemplate and turns responses into
 * JSON objects, JSON arrays, strings or raw streams. GET helpers send the URI as given, while post
 * and doPost usually pack all parameters into one JSON object, encrypt it with an RSA public key,
 * Base64-encode it and send it as a single "rsa" form field. Every response body except the raw
 * stream is read through inStream2String. Failures are logged and reported as null rather than
 * thrown, so callers must check for null.
 */
package com.elsadex.xmen.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/** http访问的方法 */
public class HttpClientDS {

	/**
	 * Log tag shared by every method here.
	 */
	private static String TAG = HttpClientDS.class.getSimpleName();

	/** 加密请求参数用的RSA公钥 */
	private static final String ADDRESS_RSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsQK6hnlKoPnSmcPCvLO9/KbEzczphX6cNGLPmb68eueM2C6YXX+HRA/mZyytZb/hzmcj636PkgGaMRPpGSixTaOYDszr02YNtmSbQgS+K5wXCNyo7zPIAQkaBmrDIyXprhlPaq3Tzo7GjQPRhu1rxRFVS+1VOnqrW/UmG8rKtgwIDAQAB";
	
	/** get access。    但是很可惜，不是传rsa */
	public static JSONObject get(String uri){
		// Returns the parsed object only for status 200; other statuses, network errors and a body
		// that is not a JSON object all end in null.
		JSONObject json = null;
		HttpClient client = HttpClientTemplate.getHttpClient();
		HttpGet get = new HttpGet(uri);
		InputStream is = null;
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode()==200){
				is = response.getEntity().getContent();
				String result = inStream2String(is);
				Log.d(TAG, "result: "+result);
				return new JSONObject(result);
			}else{
				Log.d(TAG, "get uri="+uri+"   status: "+response.getStatusLine().getStatusCode());
				return json;
			}
		} catch (Exception e) {
			Log.e(TAG, "get uri="+uri, e);
		} finally {
			// The response stream is closed in finally whether parsing succeeded or threw.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		return json;
	}
	
	/***post 返回jsonobject */
	public static JSONObject post(List<NameValuePair> params, String uri) {
		HttpClient client = HttpClientTemplate.getHttpClient();
		HttpPost post = new HttpPost(uri);
		 

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject  object = new JSONObject();
		// Three body formats: URIs ending in ".json" get the plain parameters form-encoded;
		// otherwise, if there are parameters, the last pair decides the format; with null or empty
		// parameters and no ".json" suffix no entity is set at all.
		if(uri!=null&&uri.endsWith(".json") ){
			try {
				  UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,HTTP.UTF_8);   
				  post.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "post UnsupportedEncodingException:"+e);
			}
		}else if(params!=null&&params.size()>0){
			int size = params.size();
			String temp = params.get(size-1).getValue();
			String temp1 = params.get(size-1).getName();
			// Only when the last pair has both name and value "publishPosterImage" are the
			// parameters sent form-encoded without encryption.
			if(temp1!=null&&temp1.equals("publishPosterImage")&&temp!=null&&temp.equals("publishPosterImage")){
				try {
					  UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,HTTP.UTF_8);   
					  post.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e(TAG, "post1 UnsupportedEncodingException:"+e);
				}
			}else{
				   
				for(int i = 0; i < size; i++){
					try {
						// Parameters are merged into one JSON object; a repeated name overwrites
						// the earlier value, so the last occurrence wins.
						object.put(params.get(i).getName(), params.get(i).getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				try {
					// The system property "xmen.rsa.key" can replace the built-in key here; the
					// JSON text is turned into bytes and the Base64 result into a String with the
					// platform default charset.
					String Rsas = new String(RsaBase64Utils.encode(RSAUtils.encryptByPublicKey(object.toString().getBytes(), System.getProperty("xmen.rsa.key", ADDRESS_RSA))));
					paramList.add(new BasicNameValuePair("rsa",Rsas ));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8); 
					post.setEntity(entity);
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.e(TAG, "post Exception:"+e1);
				}
			}
		}
		
		HttpResponse response = null;
		String result = null;
		JSONObject json = null;
		try {
			response = client.execute(post);
			if(response.getStatusLine().getStatusCode()==200){
				InputStream is = response.getEntity().getContent();
				result = inStream2String(is);
				Log.e(TAG, "result="+result);
				// json stays null when the body is null or the literal text "null"; a body that is
				// not a JSON object throws inside the try and also ends as null.
				if(result != null && !result.equals(null) && !result.equals("null")){
				   json = new JSONObject(result);
				}
			}else{
				// paramList is only filled in the encrypted branch, so for the plain form bodies
				// this log shows an empty list.
				Log.e(TAG, "post params:"+paramList+",uri="+uri+";status code:"+response.getStatusLine().getStatusCode());
				return json;
			}	
		} catch (Exception ex) {
			Log.e(TAG, "post params: ex"+ex.getMessage());
			Log.e(TAG, "post params: ex"+paramList+",uri="+uri, ex);
		}
		return json;
	}
	

	/** 参数：原始参数，url */
	public static String doPost(List<NameValuePair> params, String uri) {
		// Unlike post, this always encrypts and always uses the built-in key, ignoring the system
		// property, and returns the raw body text instead of parsing it.
		HttpClient client = HttpClientTemplate.getHttpClient();
		HttpPost post = new HttpPost(uri);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		JSONObject  object=new JSONObject();
		try {
			// A null params list throws here and is caught below, so the method returns null.
			for(int i = 0; i < params.size(); i++){
				object.put(params.get(i).getName(), params.get(i).getValue());
			}
			String Rsas = new String(RsaBase64Utils.encode(RSAUtils.encryptByPublicKey(object.toString().getBytes(), ADDRESS_RSA)));
			paramList.add(new BasicNameValuePair("rsa",Rsas ));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8); 
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			String result = null;
			if(response.getStatusLine().getStatusCode()==200){
				InputStream is = response.getEntity().getContent();
				result = inStream2String(is);
			}else{
				Log.e(TAG, "post params:"+paramList+",uri="+uri+";status code:"+response.getStatusLine().getStatusCode());
				return null;
			}
			
			return result;
		} catch (Exception e1) {
			Log.e(TAG, "post params:"+paramList+",uri="+uri, e1);
		}
		return null;
	}

	/** 读取流里面的数据，并转换为String */
	private static String inStream2String(InputStream inputStream)
			throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at
		// once with the platform default charset; the input stream itself is left open for the
		// caller.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024]; // 创建缓冲区
		int len = 0;
		while ((len = inputStream.read(buff)) != -1) {
			out.write(buff, 0, len);
			
		}
		String con = null;
		try{
			try {
				// The whole body and its byte length are logged before decoding.
				Log.e("oom", out.toString());
			} catch (Exception ex) {
				Log.e(TAG, "Exceptio:"+ex);
			}
			Log.e("oomLength", out.size()+"");
			con = new String(out.toByteArray());
			out.close();
		}catch(Exception e){
			Log.e("httpUtilBaos", e.toString());
		}
			
		Log.e("httpUtilDs",con);
		return con;
	}
	
	/** 获取网络流 */
	public static InputStream getInputStreamFromURL(String uri) throws IOException {
		InputStream is = null;
		HttpClient client = HttpClientTemplate.getHttpClient();
		HttpGet get = new HttpGet(uri);
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode()==200){
				InputStream content = response.getEntity().getContent();
				
				//判断是否获取到文件
				long contentLength = response.getEntity().getContentLength();
				// getFirstHeader returns null when the header is absent; the length check then
				// fails and null is returned.
				String headContentLength = response.getFirstHeader("Content-Length") == null ? null : response.getFirstHeader("Content-Length").getValue();
				Log.d(TAG, "contentLength:"+contentLength);
				Log.d(TAG, "headContentLength:"+headContentLength);
				
				// Lengths are compared as text: an entity length of 1024 matches only the header
				// "1024", and an unknown length of -1 never matches, so such responses are closed
				// and rejected.
				if(contentLength==0||!String.valueOf(contentLength).equals(headContentLength)){
					Log.e(TAG, "file receive error."+"contentLength="+contentLength+",headContentLength="+headContentLength);
					content.close();
				}else{
					is = content;
				}
			}else{
				Log.i(TAG, "get uri="+uri+";rsponse:"+response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(TAG, "get uri="+uri, e);
		}
		return is;
	}
	
	
	
	
	/** get access,但是很可惜，不是传rsa */
	public static JSONArray gets(String uri){
		// Same flow as get, but the body must be a JSON array; an object body makes the JSONArray
		// constructor throw, which is caught and gives null.
		JSONArray json = null;
		HttpClient client = HttpClientTemplate.getHttpClient();
		HttpGet get = new HttpGet(uri);
		InputStream is = null;
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode()==200){
				is = response.getEntity().getContent();
				String result = inStream2String(is);
				Log.d(TAG, "result: "+result);
				return new JSONArray(result);
			}else{
				Log.d(TAG, "get uri="+uri+"   status: "+response.getStatusLine().getStatusCode());
				return json;
			}
		} catch (Exception e) {
			Log.e(TAG, "get uri="+uri, e);
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		return json;
	}
}
