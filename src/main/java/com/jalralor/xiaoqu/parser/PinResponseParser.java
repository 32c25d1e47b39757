/*
 * Decodes the body as UTF-8 JSON and copies "status" (default 0) and "text" into the result. It
 * passes "data" to the subclass's parseData. Any exception gives code 0 with the exception's
 * message, which is also the code when status is absent.
 */
package com.jalralor.xiaoqu.parser;

import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.HttpResult;

import org.json.JSONObject;

public abstract class PinResponseParser extends AbstractResponseParser {

    @Override
    public HttpResult parse(byte[] responseData) {

        HttpResult httpResult = new HttpResult();

        try{

            JSONObject json = new JSONObject(new String(responseData, "UTF-8"));
            Logger.d("response: " + json.toString());
            if (json != null) {
                httpResult.code = json.optInt("status", 0);
                httpResult.message = json.optString("text");
                // opt returns null only when the key is absent; a JSON null arrives as
                // JSONObject.NULL and still reaches parseData.
                Object data = json.opt("data");
                if(data != null) {
                    httpResult.data = parseData(data);
                }
            }

        } catch (Exception e){
            httpResult.code = 0;
            httpResult.message = e.getMessage();
        }

        return httpResult;
    }

    public abstract Object parseData(Object data);

}
