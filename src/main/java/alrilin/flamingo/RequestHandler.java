/*
 * Thin HTTP helpers that return the response body as a String. The GET variants build the address
 * by joining their arguments unchanged and read the body line by line, adding a newline after each
 * line. When an exception occurs they return whatever was read, often the empty string.
 * sendPostRequest form-encodes a map as the body through getPostDataString and reads the body only
 * on HTTP 200.
 */
package alrilin.flamingo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler{
	/**
	 * Connect and read each time out after 15 seconds. The body is written before getResponseCode
	 * starts the exchange; a non-200 status returns an empty string, and lines are joined with no
	 * separator.
	 */
	public String sendPostRequest(String requestURL,HashMap<String, String> postDataParams) {
		URL url;
		StringBuilder sb = new StringBuilder();

		try
		{
			url = new URL(requestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(getPostDataString(postDataParams));
			writer.flush();
			writer.close();
			os.close();
			
			int responseCode = conn.getResponseCode();
 			if (responseCode == HttpURLConnection.HTTP_OK) {
 				String line;
 				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
 				sb = new StringBuilder();
 				while ((line = br.readLine()) != null) {
 					sb.append(line);
 				}
 				br.close();
 			}
 			conn.disconnect();

		}
		catch(Exception e){
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * param1 is the base address and the other four are appended in order with no encoding, so
	 * callers must supply separators such as ? and & and encode values themselves.
	 */
	public String sendGetRequestFourParam(String param1, String param2, String param3, String param4, String param5)	{
		URL url;
		StringBuilder sb = new StringBuilder();
		try
        {         
			url = new URL(param1 + param2 + param3 + param4 + param5);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			bufferedReader.close();
			con.disconnect();
        }
		catch(Exception e){
		}

		return sb.toString();
	}
	
	/**
	 * Same as sendGetRequestFourParam with three appended parts; OrderHistoryDetails passes the
	 * customer, company and encoded entry-number query pieces.
	 */
	public String sendGetRequestThreeParam(String param1, String param2, String param3, String param4)	{
		URL url;
		StringBuilder sb = new StringBuilder();

		try
        {         
			url = new URL(param1 + param2 + param3 + param4);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			bufferedReader.close();
			con.disconnect();
        }
		catch(Exception e){
		}

		return sb.toString();
	}	

		/**
		 * Two appended parts; unlike most GET helpers here, it prints the exception before
		 * returning the partial body.
		 */
		public String sendGetRequestTwoParam(String param1, String param2, String param3){
		URL url;
		StringBuilder sb = new StringBuilder();

		try
        {         
			url = new URL(param1 + param2 + param3);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			bufferedReader.close();
			con.disconnect();
        }
		catch(Exception e){
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Fetches param1 as a complete address, with nothing appended.
	 */
	public String sendGetRequest(String param1){
		URL url;
		StringBuilder sb = new StringBuilder();

		try
        {         
			url = new URL(param1);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			bufferedReader.close();
			con.disconnect();
        }
		catch(Exception e){
		}

		return sb.toString();
	}
	
	/**
	 * One part is appended to the base address.
	 */
	public String sendGetRequestParam(String param1, String param2)	{
		URL url;
		StringBuilder sb = new StringBuilder();
		try
        {         
			url = new URL(param1 + param2);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			bufferedReader.close();
			con.disconnect();
        }
		catch(Exception e){
		}

		return sb.toString();
	}
	
	/**
	 * Joins entries as key=value pairs separated by &, each key and value URL-encoded as UTF-8;
	 * for example {q:"a b"} gives "q=a+b". Pair order follows HashMap iteration, which is
	 * unspecified, and an empty map gives an empty body.
	 */
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for(Map.Entry<String, String> entry : params.entrySet()){
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}


}
