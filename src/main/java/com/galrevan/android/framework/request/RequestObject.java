/*
 * Collects a URL, a method, parameters, a raw body, headers and file uploads, then render turns
 * them into an HttpURLConnection with any request body already written. A GET puts the encoded
 * parameters in the query string. A POST writes either the raw body or form-encoded parameters.
 * Any file parameter forces a multipart POST in which files and plain parameters become separate
 * parts. On any exception render prints the error and returns null, and the caller reads the
 * response from the returned connection.
 */
package com.galrevan.android.framework.request;

import com.galrevan.android.framework.IFMObject;
import com.galrevan.android.framework.utility.Functions;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestObject extends IFMObject {
	public static enum METHOD {POST, GET}
	/**
	 * Keys of the per-file map kept in fileParameters.
	 */
	private static String RequestObjectDataKey = "RequestObjectData";
	private static String RequestObjectFileNameKey = "RequestObjectFileName";
	private String url = null;
	private METHOD method = METHOD.GET;
	private HashMap<String, String> parameters = new HashMap<String, String>();
	private String body = null;
	private HashMap<String, String> properties = new HashMap<String, String>();
	/**
	 * Maps each form field name to a map holding its file name and its stream. Adding the same
	 * field again replaces the earlier entry.
	 */
	private HashMap<String, HashMap<String, Object>> fileParameters = new HashMap<String, HashMap<String,Object>>();
	
	public String getUrl() { return url; }
	public void setUrl(String url) {
		this.url = url;
	}
	public METHOD getMethod() {
		return method;
	}
	
	public void setMethod(METHOD method) {
		this.method = method;
	}
	
	public void addParameter(String key, String value)
	{		
		parameters.put(key, value);
	}
	
	/**
	 * Replaces any earlier body. It is written only by a plain POST, takes precedence over
	 * parameters there, and is ignored for GET and multipart requests.
	 */
	public void addBody(String rawData)
	{
		body = rawData;
	}
	
	public void addParameter(String key, String fileName, InputStream inStream) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(RequestObjectFileNameKey, fileName);
		// The stream is read to its end only when render runs.
		item.put(RequestObjectDataKey, inStream);
		fileParameters.put(key, item);
	}

	public void addProperty(String key, String value)
	{
		properties.put(key, value);
	}

	
	private static final String BOUNDARY = "----198310180910515427----";
	public HttpURLConnection render()
	{
		try {
			String paramStr = new String();

			// Keys are not URL-encoded, and null values become empty strings. For example, {"q":"a
			// b"} gives "q=a+b&", and the trailing ampersand is removed below.
			for(Map.Entry<String, String> entry : parameters.entrySet()) {  
				String value = (entry.getValue() != null)? entry.getValue():"";
				paramStr = paramStr.concat(String.format("%s=%s&", entry.getKey(),URLEncoder.encode(value, "UTF-8")) );
			}
			if ( paramStr.length() > 0 ){
				paramStr = paramStr.substring(0, paramStr.length() -1);
			}
			
			String urlString = url;
			if ( method == METHOD.GET ) {
				if ( paramStr.length() > 0 )
					urlString = String.format( "%s%s%s", urlString,(urlString.lastIndexOf("?")>0)?"&":"?", paramStr  );
			}
			HttpURLConnection conn = (HttpURLConnection) (new URL(urlString).openConnection());
			conn.setDoInput(true);
			
			if ( properties.size() > 0 ){
				for ( String key : properties.keySet() ) {
        			conn.setRequestProperty( key, properties.get(key) );
        		}
			}

			if ( fileParameters.size() > 0 ) {
				// Assigning the field makes every later render of this object a POST, even after
				// the files are gone.
				method = METHOD.POST;
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = null;
	    		
	    		// Each file part is a boundary line, a Content-Disposition with the field and file
	    		// names, an octet-stream type and a blank line, followed by the raw bytes.
	    		for(String key : fileParameters.keySet())
	    		{
	    			HashMap<String, Object> item = fileParameters.get(key);
	    			sb = new StringBuffer();
	    			sb.append("\r\n"+"--"+BOUNDARY+"\r\n");
					sb.append("Content-Disposition: form-data; name=\""+key+"\";"+"filename=\""+ item.get(RequestObjectFileNameKey) + "\"" +"\r\n");
					sb.append("Content-Type: application/octet-stream"+"\r\n"+"\r\n");
					dos.writeBytes(sb.toString());
					dos.write( Functions.inputStream2ByteArray(   (InputStream) item.get(RequestObjectDataKey) ) );
	    		}
	    		
	    		// Plain parameters follow the files as text parts encoded in UTF-8. If the method
	    		// was GET, they were also added to the URL above.
	    		for(Map.Entry<String, String> entry : parameters.entrySet()) {  
					String value = (entry.getValue() != null)?entry.getValue():"";
					sb = new StringBuffer();
					sb.append("\r\n"+"--"+BOUNDARY+"\r\n");
					sb.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\""+"\r\n"+"\r\n");
					dos.writeBytes(sb.toString());
					dos.write(value.getBytes("UTF-8"));				
				}
	    		
	    		sb = new StringBuffer();
				// The boundary followed by "--" closes the multipart body.
				sb.append("\r\n"+"--"+BOUNDARY+"--"+"\r\n");				
	    		dos.writeBytes(sb.toString());
				return conn;
			}else {
				if ( this.method == METHOD.POST ) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Accept-Charset", "UTF-8");
					if ( paramStr.length() > 0 ) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					}
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					// The raw body wins over form parameters, and with neither set an empty POST
					// body is sent.
					if ( body != null ) {
						dos.write(body.getBytes("UTF-8"));
					}
					else if ( paramStr.length() > 0 ) {
						dos.writeBytes(paramStr);
					}
				}
				else {
					// For GET no output stream is opened, so the connection is returned without a
					// body.
					conn.setRequestMethod("GET");
				}
			}
			return conn;			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("RequestObject render fail.");
			System.out.println("ex = " + e);
		}
		return null;
	}  
	
}
