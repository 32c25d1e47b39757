/*
 * Runs URL requests one at a time on a background worker thread and hands each response stream to
 * a handler supplied by the caller. request packages the URL through StreetViewShow and appends it
 * to a FIFO list. The worker loop in run sleeps 200 ms before each poll of that list and, when the
 * list is empty, waits on the worker thread object until enqueue notifies it. cancelAll clears
 * pending requests, stops the loop and interrupts the worker; a later request starts a fresh
 * worker thread.
 */
package com.tencent.street;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

import org.apache.http.client.ClientProtocolException;

public class RequestQueue  implements Runnable{

    /**
     * Callbacks for one request. onResponse receives the stream while the connection is still
     * open, and the stream is closed as soon as onResponse returns.
     */
    public interface ResponseHandler {
        public void onResponse(int contentLen, InputStream is) throws IOException;

        public void onFailure(String url, Exception ex);

    }

    private LinkedList<Request> requests = new LinkedList<Request>();

    private boolean running;
    /**
     * Set by the worker just before it waits and cleared by wakeWorker after it notifies, so
     * notify is only issued once the worker has said it is waiting.
     */
    private boolean isWaiting;

    
    private Request pollRequest() {
        synchronized (requests) {
            return requests.isEmpty() ? null : requests.remove();
        }
    }

    private void enqueue(String url, ResponseHandler observer) {
        synchronized (requests) {
            Request request = new Request(url, observer);
            requests.add(request);
            
            Logger2.logDebug("isWaiting:"+isWaiting);
            wakeWorker();
        }
    }
    
    /**
     * Notifies while holding the worker's monitor, which notify requires.
     */
    private void wakeWorker(){
    	if(isWaiting){
    		synchronized(worker){
    			worker.notify();
    			Logger2.logDebug("thread notify");
    		}
    		isWaiting = false;
    	}
    }

    private class Request {

        private Request(String url, ResponseHandler observer) {
            this.url = url;
            this.handler = observer;
        }

        private String url;
        private ResponseHandler handler;
    }

    private Thread worker;

    private void restartWorker() {
        worker = new Thread(this);
        worker.start();
    }

    public void cancelAll(){
        synchronized (requests) {
            requests.clear();
            running = false;
            if(worker != null)
            worker.interrupt();
        }
    }
    
    public void request(String url, ResponseHandler observer) {
        // The constructor starts a worker but leaves running false, so that worker's loop exits at
        // once. The first request sets running and starts another thread so that the loop in run
        // keeps going.
        if (!running) {
            running = true;
            restartWorker();
        }
        
        String packagedUrl = StreetViewShow.getInstance().packageUrl(url);
        Logger2.logInfo("request url:"+packagedUrl);
        enqueue(packagedUrl, observer);
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(200);
                Request request = pollRequest();
                if (request == null) {
                	// Empty queue: mark the worker as waiting and block on its monitor until
                	// enqueue notifies it; continue then goes back to polling.
                	synchronized(worker){
                		isWaiting = true;
                		worker.wait();
                		Logger2.logDebug("thread wait");
                		continue;
                	}
                }

                performRequest(request);
                
                Logger2.logDebug("请求结束");
                
            } catch (InterruptedException e) {
            	e.printStackTrace();
            } 
        }
    }

    private void performRequest(Request request) {
    	
    	Logger2.logDebug("performRequest");
        
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = HttpUtils.openConnection(request.url);
            if (conn != null) {
                int rc = conn.getResponseCode();
                // Only 200 and 206 count as success. Any other code calls onFailure and then
                // throws, and the catch below passes the thrown IOException to onFailure as well.
                if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_PARTIAL) {
                    conn.disconnect();
                    request.handler.onFailure(request.url, new Exception("rc err"));
                    throw new IOException("httpConn responseCode err:" + rc);
                }
                
                String contentType = conn.getContentType();

                if (contentType != null && contentType.contains("vnd.wap.wml")) {
                    conn.disconnect();
                    conn.connect();
                }

                is = conn.getInputStream();
                int contentLen = conn.getContentLength();

                request.handler.onResponse(contentLen, is);
            } else {
                request.handler.onFailure(request.url, new Exception("create HttpConn fail"));
            }

        } catch (ClientProtocolException e1) {
            request.handler.onFailure(request.url, e1);
            Logger2.logDebug(e1.getMessage());
            e1.printStackTrace();
        } catch (IOException e1) {
            request.handler.onFailure(request.url, e1);
            Logger2.logDebug(e1.getMessage());
            e1.printStackTrace();
        } finally {
        	
            // Closes the stream and disconnects on every path, so handlers must finish reading
            // inside onResponse.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Starts a worker at construction; because running is still false, its run loop ends
     * immediately.
     */
    public RequestQueue() {
        worker = new Thread(this);
        worker.start();
    }
}
