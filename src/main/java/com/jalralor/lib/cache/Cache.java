/*
 * Keeps objects in a lazily created shared KittyCache that holds up to 10 entries. Each value is
 * wrapped in a SoftReference with a 600-second lifetime, so an entry can also vanish under memory
 * pressure.
 */
package com.jalralor.lib.cache;

import com.dralavel.kittycache.KittyCache;

import java.lang.ref.SoftReference;

public class Cache {

    private static KittyCache sCache;
    
    private static final int MAX_OBJECT_NUMBER=10;
    
    private static final int SECONDS_TO_LIVE = 60*10;
    
    public static KittyCache getCache(){
        if(sCache==null){
            sCache = new KittyCache(MAX_OBJECT_NUMBER);
        }
        return sCache;
    }
    
    public static void put(String key,Object object){
        getCache().put(key, new SoftReference<Object>(object),SECONDS_TO_LIVE);
    }
    
    public static Object get(String key){
        // Entries must be SoftReferences, as put stores them; returns null both for a missing key
        // and for a referent already cleared by the garbage collector.
        SoftReference<Object> ref = (SoftReference<Object>) getCache().get(key);
        return ref == null? null:ref.get();
    }
}
