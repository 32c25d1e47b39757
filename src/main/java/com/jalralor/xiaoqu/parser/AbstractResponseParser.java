/*
 * Contract for turning raw response bytes into an HttpResult.
 */
package com.jalralor.xiaoqu.parser;

import com.jalralor.lib.network.HttpResult;

public abstract class AbstractResponseParser {

    public abstract HttpResult parse(byte[] responseData);

}
