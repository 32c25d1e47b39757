/*
 * Loads street info JSON, model images and image tiles for an svid. It tries a local StreetStorage
 * copy first and downloads only what is missing or what the receiver rejects. The load methods run
 * their cache check on a new thread, then pass the remaining work to one shared RequestQueue,
 * whose single worker performs the downloads in order. Cached data reaches the DataObserver or
 * each Tile through onStream, and downloaded data through onBytes. Downloaded bytes are saved back
 * to storage only when the receiver accepts them, and cancel drops all queued requests.
 */
package com.tencent.street;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StreetDownloader {

    /**
     * Lazily created single instance shared by all callers.
     */
    private static StreetDownloader instance;
    
    /**
     * Accumulates the bytes read through readFully; in this class that covers tile responses only.
     */
    public int totalRead;

    /**
     * One queue serves every download, so info, model and tile requests run one at a time in the
     * order they were requested.
     */
    private RequestQueue requestQueue = new RequestQueue();
    
    public static StreetDownloader getInstance() {
        if (instance == null) {
            instance = new StreetDownloader();
        }
        return instance;
    }

    private StreetDownloader() {
    }

    /**
     * 取消当前的下载请求
     */
    public void cancel(){
    	Logger2.logDebug("cancel TileDownload");
    	requestQueue.cancelAll();
    }
    
    /**
     * 请求指定 svid 街景信息 json 数据,先读本地缓存,失败再下载
     * 
     * 
     */
    public void loadStreetInfo(final String svid,final DataObserver observer){
    	// Runs on a new thread because loadLocalInfo reads storage, and the observer parses,
    	// synchronously.
    	new Thread(){
			@Override
			public void run() {
				boolean isLoadSuc = loadLocalInfo(svid,observer);
				
				if(!isLoadSuc){
					downloadStreetInfo(svid,observer);
				}
			};
		}.start();
    }
    
    /**
     * Returns false when no cached file exists or when the observer rejects the stream. After
     * onStream returns, the stream is closed here whatever the result.
     */
    private boolean loadLocalInfo(String svid,DataObserver observer){
		InputStream is = StreetStorage.openInput(svid, "street_info.dat");
		
		boolean z;
		if(is == null){
			z = false;
		}else{
			z = observer.onStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return z;
	}

    /**
     * 请求指定 svid 街景信息 json 数据
     * 
     * @param svid
     * @param observer
     */
    public void downloadStreetInfo(final String svid,final DataObserver observer){
        String url = "http://api.streetview.example/sv?svid="+svid+"&pf=android&output=json&fm=1";
        Logger2.logDebug("street url:"+url);
        // Downloaded bytes go to the observer and are cached under street_info.dat only if it
        // accepts them, so rejected data is never stored. On failure the observer receives a
        // UrlException holding the URL instead of the original exception.
        requestQueue.request(url, new RequestQueue.ResponseHandler() {
            
            @Override
            public void onResponse(int contentLen, InputStream is) throws IOException {
            	// readAll collects bytes only while available() reports more, independent of
            	// contentLen.
            	byte[] data = readAll(is);
				boolean isSuc = observer.onBytes(data);
				if(isSuc){
					boolean saveSuc = StreetStorage.save(svid, "street_info.dat", data);
					Logger2.logInfo("存储街景xml数据:"+saveSuc);
				}else{
					Logger2.logInfo("解析街景xml数据失败");
					observer.onError(new Exception());
				}
            }
            
            @Override
            public void onFailure(String requestUrl, Exception ex) {
                observer.onError(new UrlException(requestUrl));
            }
        });
    }
    
    public void loadModel(final String svid,final ModelType modelType,final int level,final DataObserver observer){
    	new Thread(){
			@Override
			public void run() {
				// The cache file name depends only on modelType, not on level, so a model cached
				// at one level is returned for any level.
				boolean isLoadSuc = loadLocalModel(svid, modelType, observer);
				
				if(!isLoadSuc){
					String fileName = modelFileName(modelType);
					downloadModel(svid,modelType, level,fileName,observer);
				}
			};
		}.start();
    }

    /**
     * 下载指定 svid 的缩略图
     * @param svid
     * @param observer
     */
    public void downloadThumbnail(final String svid,final DataObserver observer){
        String url = "http://img0.streetview.example/mmthumb?from=android&svid="+svid;
        requestQueue.request(url, new RequestQueue.ResponseHandler() {
            
            @Override
            public void onResponse(int contentLen, InputStream is) throws IOException {
                // Reads exactly contentLen single bytes. With an unknown length, where
                // getContentLength is negative, the loop does not run and the observer receives an
                // empty array.
                int count = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();  
                while(count<contentLen){
                	count++;
                    bos.write(is.read());
                }
                byte[] thumbData = bos.toByteArray();
        
                
                boolean isSuc = observer.onBytes(thumbData);
                if(!isSuc){
                	observer.onError(new IOException("下载缩略图失败"));
                }
                
            }
            
            @Override
            public void onFailure(String requestUrl, Exception ex) {
                observer.onError(ex);
            }
        });
    }
    
    
    /**
     * 根据文件名加载交接图,根据文件是否存在来判断是否已加载
     * @param svid
     * @param modelType
     * @param observer
     * @return
     */
    private boolean loadLocalModel(String svid,ModelType modelType,DataObserver observer){
    	// Uses the same cache-first rule as loadLocalInfo, keyed by thumb_ followed by the enum
    	// ordinal. Reordering the ModelType constants therefore changes which cached file is read.
    	String fileName =  modelFileName(modelType);
    	InputStream is = StreetStorage.openInput(svid, fileName);
    	boolean z;
    	if(is == null){
    		z = false;
    	}else{
    		z = observer.onStream(is);
    		try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return z;
    }
    
    public void downloadModel(final String svid,final ModelType modelType,int level,final String fileName,final DataObserver observer){
    	
    	// The model URL always requests x=0, y=0 and size=0 at the given level.
    	String url = buildModelUrl(svid,modelType,level);
    	requestQueue.request(url, new RequestQueue.ResponseHandler() {
            
            @Override
            public void onResponse(int contentLen, InputStream is) throws IOException {
            	int count = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();  
                while(count<contentLen){
                	count++;
                    bos.write(is.read());
                }
                byte[] thumbData = bos.toByteArray();
                
                boolean isSuc = observer.onBytes(thumbData);
                if(isSuc){
                	// Saved under the fileName supplied by the caller, which loadModel derives
                	// from modelFileName, so a later loadLocalModel finds the file.
                	boolean saveSuc = StreetStorage.save(svid, fileName, thumbData);
                	if(saveSuc){
                		Logger2.logInfo("存储缩略图:"+fileName+saveSuc);
                	}
                }else{
                	observer.onError(new IOException("下载缩略图失败"));
                }
            }
            
            @Override
            public void onFailure(String requestUrl, Exception ex) {
                observer.onError(ex);
            }
        });
    }


    /**
     * 请求指定等级上的一系列瓦片
     * 
     * @param svid
     * @param modelType
     * @param tileList
     */
    public void loadTiles(final String svid ,final ModelType modelType,final ArrayList<Tile> tileList){
    	
    	new Thread(){
			@Override
			public void run() {
				// Tiles whose cached file opens and is accepted by the tile are finished here; all
				// the rest go into one combined download.
				ArrayList<Tile> pendingDownload = filterCachedTiles(svid, modelType, tileList);
				if(!pendingDownload.isEmpty()){
					downloadTiles(svid, modelType, pendingDownload);
				}
			};
		}.start();
    	
    }

    private ArrayList<Tile> filterCachedTiles(String svid,ModelType modelType,ArrayList<Tile> tileList){
    	ArrayList<Tile> pendingDownload = new ArrayList<Tile>();
    	for(Tile t : tileList){
    		String fileName = tileFileName(t, modelType);
    		InputStream is = StreetStorage.openInput(svid, fileName);
    		// A tile is queued for download when no file exists or when its onStream returns
    		// false; the stream is closed in either case.
    		if(is == null || !t.onStream(is)){
    			pendingDownload.add(t);
    		}
    		if(is != null){
    			try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return pendingDownload;
    	
    }
    
    
    public void downloadTiles(final String svid,final ModelType modelType,final ArrayList<Tile> pendingDownload){
    	
    	// All pending tiles travel in a single request, and the response is matched back to them
    	// in pendingDownload order.
    	String url = buildTilesUrl(svid,modelType,pendingDownload);
        requestQueue.request(url, new RequestQueue.ResponseHandler() {
            
            @Override
            public void onResponse(int contentLen, InputStream is) throws IOException {
                // Response layout: a 4-byte little-endian count, then that many 4-byte
                // little-endian lengths, then the image bytes back to back. Example: count 2,
                // lengths 100 and 50, contentLen 162 leaves 162-4-8=150 for images, which exactly
                // fits both.
                byte[] bs = new byte[4];
                readFully(is, bs);
                
                int number = ByteUtils.readLittleEndianInt(bs, 0);
                Logger2.logDebug("返回:"+number+"个瓦块图片");
                // A negative count, or one above the number of requested tiles, is rejected before
                // any array is sized from it.
                if(number < 0 || number > pendingDownload.size()){
                    throw new IOException("data error");
                }
                // remaining is the body size left for image data. When the length is unknown
                // (negative contentLen), remaining is unbounded and only the sign check on each
                // length applies.
                long remaining = contentLen >= 0 ? contentLen - 4L - 4L * number : Long.MAX_VALUE;
                int[] imageLen = new int[number];
                for(int i=0;i<number;i++){
                	byte[] len = new byte[4];
                	readFully(is, len);
                	imageLen[i] = ByteUtils.readLittleEndianInt(len, 0);
                	// Each length must fit in what remains, so when contentLen is known the sum of
                	// the image sizes never exceeds the body.
                	if(imageLen[i] < 0 || imageLen[i] > remaining){
                	    throw new IOException("data error");
                	}
                	remaining -= imageLen[i];
                }
                for(int i=0;i<number;i++){
                    byte[] data = new byte[imageLen[i]];
                    readFully(is, data);
                    
                    // The i-th image belongs to the i-th requested tile; if fewer images than
                    // tiles arrive, the trailing tiles receive no callback.
                    Tile t = pendingDownload.get(i);
                    
                    boolean isSuc = t.onBytes(data);
                    if(isSuc){
                    	String fileName = tileFileName(t,modelType);
                    	boolean saveSuc = StreetStorage.save(svid, fileName,data);
                    	if(saveSuc){
                    		Logger2.logInfo("存储tile:"+fileName+saveSuc);
                    	}
                    }else{
                    	t.onError(new Exception(t.toString()+"加载瓦片图片失败"));
                    }
                }
            }
            
            @Override
            public void onFailure(String requestUrl, Exception ex) {
            	// Every pending tile is told of the failure, since a single request carried all of
            	// them.
            	ex.printStackTrace();
                for(Tile t : pendingDownload){
                    t.onError(ex);
                }
            }
        });
    }
    
	/**
	 * Loops because read may return fewer bytes than requested. If the stream ends before the
	 * array is full, EOFException is thrown, and performRequest passes it to onFailure.
	 */
	private void readFully(InputStream is, byte[]des) throws IOException{
	    int readCount = 0;
        while(readCount < des.length){
            int n = is.read(des,readCount,des.length-readCount);
            if(n < 0){
                throw new EOFException();
            }
            readCount += n;
        }
        totalRead+=readCount;
	}
    
    /**
     * Stops as soon as available() reports zero, so the result holds only what could be read
     * without blocking at each check.
     */
    private byte[] readAll(InputStream is) throws IOException{
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	while(is.available()>0){
    		bos.write(is.read());
    	}
    	return bos.toByteArray();
    }

    private String buildModelUrl(String svid,ModelType modelType,int level){
        StringBuffer sb =new StringBuffer("http://img1.streetview.example/");
        sb.append("mthumb?svid=").append(svid);
        sb.append("&x=0&y=0&level="+level+"&size=0");
        appendModelType(sb,modelType);
        return sb.toString();
    }
    
    private String buildTilesUrl(String svid,ModelType modelType,ArrayList<Tile> tileList){
        StringBuffer sb =new StringBuffer("http://img1.streetview.example/");
        sb.append("multile?svid=").append(svid);
        sb.append("&tiles=");
        for(Tile t : tileList){
            sb.append(t.getLevel());
            sb.append("_");
            sb.append(t.getX());
            sb.append("_");
            sb.append(t.getY());
            sb.append(",");
        }
        // Tiles are joined as level_x_y separated by commas, for example 2_1_0,2_3_1. This call
        // drops the trailing comma and throws on an empty list; loadTiles only calls downloadTiles
        // with a non-empty list.
        sb.deleteCharAt(sb.length()-1);
        appendModelType(sb,modelType);
        return sb.toString();
    }
    

	/**
	 * Only CUBE maps to mobile-cube; every other type uses mobile.
	 */
	private void appendModelType(StringBuffer url, ModelType modelType){
    	String mType = "mobile";
        switch(modelType){
        case CUBE:
           mType = "mobile-cube";
           break;
        }
        url.append("&").append("mtype="+mType);
    }
	
    private String  modelFileName(ModelType modelType){
    	return "thumb_"+modelType.ordinal()+".dat";
    }
    /**
     * Example: ordinal 1, level 2, x 3, y 4 gives 1_2_3_4.dat.
     */
    private String  tileFileName(Tile t,ModelType modelType){
    	StringBuilder sb = new StringBuilder();
    	sb.append(modelType.ordinal()+"_");
    	sb.append(t.getLevel()).append("_").append(t.getX()).append("_").append(t.getY()).append(".dat");
    	return sb.toString();
    }
    
    
}
