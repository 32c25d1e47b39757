/*
 * Receives loaded data as a stream or byte array, or a failure.
 */
package com.tencent.street;

import java.io.InputStream;

public interface DataObserver {

	boolean onStream(InputStream is);
	boolean onBytes(byte[] data);
	void onError(Exception e);
}
