/*
 * Parser that returns the JSON "data" value unchanged.
 */
package com.jalralor.xiaoqu.parser;

public class DefaultResponseParser extends PinResponseParser {

    @Override
    public Object parseData(Object data) {
        return data;
    }

}
