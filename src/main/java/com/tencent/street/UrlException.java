/*
 * Exception that carries the URL of a failed request, readable through getUrl.
 */
package com.tencent.street;

public class UrlException extends Exception {

    private String url;
    
    public UrlException(String url){
        this.url = url;
    }
    
    public String getUrl(){
        return this.url;
    }
}
