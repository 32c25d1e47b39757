/*
 * Checks a map API key and reports the outcome to a Handler.Callback as msg.arg1: 0 for a valid
 * key, 1 otherwise. StreetViewShow creates a new instance per request and treats arg1 0 as
 * permission to continue and 1 as an authorization failure.
 */
package com.tencent.street;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class a  extends ah {
	
	/**
	 * Set per call, and a null value makes the result handler do nothing.
	 */
	private Handler.Callback a;
	
    public void a(Context context, String key, Handler.Callback callback) {
        this.a = callback;

        // The key is joined into the query string as given, with no encoding.
        String url = "http://apikey.map.soso.com/mkey/index.php/mkey/check" + "?key=" + key + "&output=json";
        a(context, url, "", true);
    }

	@Override
	public void a(boolean isResultOK, byte[] result, String charsetName) {
		if (a != null)  {
		    
		    Message message = new Message();
		    // Starts at failure; only a decodable response whose "info" object has error 0 flips
		    // it, so {"info":{"error":5}}, a missing "error" or malformed JSON all leave 1.
		    message.arg1 = 1; // false;
		    
		    if (isResultOK) {
		        try {
		            String jsonResult = new String(result, charsetName);
		            JSONObject jsonObject = new JSONObject(jsonResult);                   
		            JSONObject infoObj = jsonObject.getJSONObject("info");   
		            
		            if(infoObj != null && infoObj.has("error")){
		                int resultCode = infoObj.getInt("error"); 
	                
		                if (resultCode == 0) {
		                    message.arg1 = 0; // true;
	                    }
		            }
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        } catch (JSONException e) {
                    e.printStackTrace();
                }
		        
		    }
		    
			// The callback is invoked directly rather than posted, so it runs on whatever thread
			// delivers this result.
			a.handleMessage(message);
		}
	}

}
