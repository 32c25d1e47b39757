/*
 * Singleton that turns a street id into a displayed scene and keeps the scenes it has loaded.
 * startStreet either reuses a cached Foothold or downloads compressed street data, parses it into
 * a StreetInfo and builds a Foothold from mesh sources cached by projection type and level;
 * showFoothold then dispatches event 13 with the foothold and the thumbnail cache. When a foothold
 * raises event 14, onEvent makes it current, rebuilds the overlays and publishes the road name,
 * while event 11 reselects the mesh level from the camera zoom. init must run first, since caches,
 * lists and the preferences context are set there.
 */
package com.tencent.street;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.tencent.street.data.Point;
import com.tencent.street.data.StreetInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import javax.microedition.khronos.opengles.GL10;

public class StreetManager implements EventDispatcher.EventListener {
  /**
   * Mesh image size for level 0 and level 1, passed to MeshBuilder through getAdapter.
   */
  public static final int[] adapterSizes = {1000, 900};

  private static StreetManager instance;
  private com.tencent.street.overlay.OverlayManager overlayManager;
  private TextureCache thumbCache;
  private TextureCache tileCache;
  /**
   * Shared by every foothold with the same projection type and level; see getAdapter for the key.
   */
  private HashMap<Integer, FrameSource> adapterCache;
  /**
   * Ordered from least to most recently shown: findFoothold moves hits to the end and
   * trimFootholds drops from the front.
   */
  private ArrayList<Foothold> footholds;
  private Foothold currentFoothold;
  private Context context;
  private boolean dualSupport;

  private StreetManager() {
  }

  /**
   * Lazily creates the instance on first call; init must follow before other methods are used.
   */
  public static StreetManager getInstance() {
    if (instance == null) {
      instance = new StreetManager();
    }
    return instance;
  }

  public void init(Context context) {
    this.context = context;
    this.overlayManager = new com.tencent.street.overlay.OverlayManager();
    this.thumbCache = new TextureCache(150);
    this.tileCache = new TextureCache(150);
    this.adapterCache = new HashMap<Integer, FrameSource>();
    this.footholds = new ArrayList<Foothold>();
    // Listens for events 11 and 14; release removes both.
    registerEvents();
  }

  public void release() {
    StreetDownloader.getInstance().cancel();
    unregisterEvents();
    currentFoothold = null;
    if (footholds != null) {
      synchronized (footholds) {
        for (Foothold foothold : footholds) {
          foothold.release();
        }
      }
      footholds.clear();
    }
    if (overlayManager != null) {
      synchronized (overlayManager) {
        overlayManager.clear();
      }
    }
    if (adapterCache != null) adapterCache.clear();
  }

  private void registerEvents() {
    EventDispatcher.getInstance().addListener(11, this);
    EventDispatcher.getInstance().addListener(14, this);
  }

  private void unregisterEvents() {
    EventDispatcher.getInstance().removeListener(11, this);
    EventDispatcher.getInstance().removeListener(14, this);
  }

  public void setDualSupport(boolean dualSupport) {
    this.dualSupport = dualSupport;
  }

  /**
   * A non-empty mclevel0 marks a cube model; anything else is a sphere.
   */
  public static ModelType getModelType(StreetInfo streetInfo) {
    ModelType modelType;
    String cLevelInfo = streetInfo.mclevel0;
    if (!StringHelper.isEmpty(cLevelInfo)) {
      modelType = ModelType.CUBE;
    }
    else {
      modelType = ModelType.SPHERE;
    }
    return modelType;
  }

  void drawFoothold(GL10 gl) {//1.foothold
    if (currentFoothold != null) {
      currentFoothold.draw(gl, thumbCache);
    }
    // Runs after drawing with the same GL context, even when no foothold is current.
    thumbCache.deleteTextures(gl);
  }

  void drawOverlays(GL10 gl) {
    overlayManager.draw(gl, tileCache);
    tileCache.deleteTextures(gl);
  }

  boolean onTouchEvent(MotionEvent event) {
    boolean result = false;
    if (this.overlayManager != null) {
      result = overlayManager.onTouchEvent(event);
    }
    return result;
  }

  boolean onTapAt(float screenX, float screenY) {
    boolean result = false;
    if (this.overlayManager != null) {
      result = overlayManager.onTapAt(screenX, screenY);
    }
    return result;
  }

  /**
   * Drops at most one foothold per call, the least recently shown: [A, B, C] becomes [B, C]; a
   * single foothold is always kept.
   */
  void trimFootholds(GL10 gl) {
    synchronized (footholds) {
      if (footholds.size() > 1) {
        Foothold footHold = footholds.remove(0);
        footHold.release();
      }
    }
  }

  public void releaseGlResources(GL10 gl) {
    this.thumbCache.commit(gl);
    this.tileCache.commit(gl);
  }

  public String getRoadName() {
    String streetName = "";
    if (currentFoothold != null) {
      StreetInfo streetInfo = currentFoothold.getStreetInfo();
      if (streetInfo != null) {
        streetName = streetInfo.getRoadName();
        // A road name of "na" in any letter case is reported as empty.
        if (streetName.equalsIgnoreCase("na")) {
          streetName = "";
        }
      }
    }
    return streetName;
  }

  public float getHeight() {
    // Default height used when no foothold is current.
    float height = 5f;
    if (currentFoothold != null) {
      height = currentFoothold.getStreetInfo().getHeight();
    }
    return height;
  }

  private void selectLevel(int level) {
    if (currentFoothold != null) currentFoothold.selectLevel(level);
  }

  public StreetInfo getCurrentStreet() {
    StreetInfo streetInfo = null;
    if (currentFoothold != null) streetInfo = currentFoothold.getStreetInfo();
    return streetInfo;
  }

  public void startStreet(String svid) {
    // Null or blank ids are ignored.
    if (svid == null || svid.trim().length() == 0) return;
    Logger2.logDebug("startStreetBySvid:" + svid);
    StatisticsManager.getInstance().countEvent("A_SV_E_S_F");
    saveSvid(svid);
    // This manager listens for event 11, so the dispatch also reaches onEvent and reselects the
    // level through updateLevel.
    EventDispatcher.getInstance().dispatch(11);
    Foothold targetFoothold = findFoothold(svid);
    if (targetFoothold != null) {//if footHold exists in buffer
      Logger2.logDebug("getFoothold from cache");
      this.showFoothold(targetFoothold);
    }
    else {//download street xml
      StreetDownloader.getInstance().loadStreetInfo(svid, new DataObserver() {
        @Override
        public boolean onStream(InputStream is) {
          // The street data is zlib-compressed and is inflated while it is parsed.
          InflaterInputStream iis = new InflaterInputStream(is);
          StreetInfoParser parser = new StreetInfoParser();
          StreetInfo streetInfo = (StreetInfo) parser.parse(iis);
          boolean result;
          if (streetInfo == null) {
            Logger2.logInfo("街景xml解析错误");
            // A parse failure raises event 10 and nothing is shown.
            EventDispatcher.getInstance().dispatch(10);
            result = false;
          }
          else {
            Foothold targetFoothold = addFoothold(streetInfo);
            showFoothold(targetFoothold);
            result = true;
          }
          return result;
        }

        @Override
        public void onError(Exception ex) {
          ex.printStackTrace();
          // Only UrlException is reported, via event 9 with the failing URL; other errors are only
          // printed.
          if (ex instanceof UrlException) {
            Logger2.logInfo("网络加载街景xml失败");
            UrlException netException = (UrlException) ex;
            EventDispatcher.getInstance().dispatchData(9, netException.getUrl());
          }
        }

        @Override
        public boolean onBytes(byte[] bytes) {
          ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
          // Byte responses go through the same inflate-and-parse path.
          return onStream(bis);
        }
      });
    }
  }

  /**
   * Dispatches event 13 with the foothold and the thumbnail cache; the foothold becomes current
   * only when its event 14 arrives.
   */
  private void showFoothold(Foothold targetFoothold) {
    Object[] data = new Object[]{targetFoothold, thumbCache};
    EventDispatcher.getInstance().dispatchData(13, data);
  }

  /**
   * Needs a current street, whose origin is the start point. The move is refused with event 8 when
   * the bearing to the target differs from the camera yaw by more than 60 degrees. Otherwise event
   * 1 gets the distance and 360 minus the relative bearing: bearing 100 with yaw 80 gives 20, sent
   * as 340.
   */
  public void moveTo(Point endPoint) {
    double oX = getCurrentStreet().orix;
    double oY = getCurrentStreet().oriy;
    double angle = GeoMath.bearing(oX, oY, endPoint.x, endPoint.y);
    float cameraAngle = GlCamera.getInstance().getYaw();
    double yaw = cameraAngle;
    boolean isLegal = isTurnAllowed(angle, yaw);
    if (!isLegal) {
      //bearing angle from current position to the next position is over 60 to our camera's angle (aka in different direction)
      EventDispatcher.getInstance().dispatch(8);
    }
    else {
      angle = angle - yaw;
      float moveDistance = (float) GeoMath.distance(endPoint.x, endPoint.y, oX, oY);
      float[] data = new float[]{moveDistance, (float) (360 - angle)};
      EventDispatcher.getInstance().dispatchData(1, data);
      this.startStreet(endPoint.svid);
    }
  }

  private boolean isTurnAllowed(double angle, double yaw) {
    // A gap of exactly 60 is still allowed.
    boolean isLegal = !(GeoMath.angleGap(angle - yaw) > 60);
    return isLegal;
  }

  private void applyFoothold(Foothold targetFoothold) {
    if (footholds != null) {
      synchronized (footholds) {
        // Current foothold, overlays and road name change together under the footholds lock; event
        // 4 is sent after the lock is released.
        currentFoothold = targetFoothold;
        updateOverlays(currentFoothold.getStreetInfo());
        updateRoadName();
      }
      EventDispatcher.getInstance().dispatch(4);
    }
  }

  private void updateRoadName() {
    String roadName = getRoadName();
    // An empty road name is replaced by a fixed default title.
    if (StringHelper.isEmpty(roadName)) roadName = "SOSO街景地图";
    EventDispatcher.getInstance().dispatchData(18, roadName);
  }

  private void updateOverlays(StreetInfo streetInfo) {
    synchronized (overlayManager) {
      // Old overlays are removed first, so only the new street's info overlay and road overlay
      // remain; event 3 then hands the manager out.
      overlayManager.clear();
      overlayManager.addOverlay(new com.tencent.street.overlay.StreetInfoOverlay(streetInfo));
      overlayManager.addOverlay(new com.tencent.street.overlay.RoadOverlay(streetInfo.svid, streetInfo.forward_step,
        streetInfo.roadList, streetInfo.vpointList));
      EventDispatcher.getInstance().dispatchData(3, overlayManager);
    }
  }

  private Foothold createFoothold(StreetInfo streetInfo) {
    int type = streetInfo.proj_type;
    ArrayList<FrameSource> adapterList = new ArrayList<FrameSource>();
    FrameSource adapter0 = getAdapter(type, 0, adapterSizes[0], streetInfo);
    adapterList.add(adapter0);
    // Level 1 exists only with dual support, so a foothold has one or two levels.
    if (dualSupport) {
      FrameSource adapter1 = getAdapter(type, 1, adapterSizes[1], streetInfo);
      adapterList.add(adapter1);
    }
    Foothold foothold = new Foothold(streetInfo, adapterList);
    return foothold;
  }

  /**
   * Returns the last match, or null. A hit is moved to the end of the list so trimFootholds treats
   * it as most recently used; the removal goes through Foothold.equals, which compares svid.
   */
  private Foothold findFoothold(String svid) {
    Foothold target = null;
    synchronized (footholds) {
      for (Foothold foothold : footholds) {
        if (svid.equals(foothold.getStreetInfo().svid)) target = foothold;
      }
      if (target != null) {
        footholds.remove(target);
        footholds.add(target);
      }
    }
    return target;
  }

  private Foothold addFoothold(StreetInfo streetInfo) {
    Foothold foothold;
    synchronized (footholds) {
      foothold = createFoothold(streetInfo);
      footholds.add(foothold);
    }
    return foothold;
  }

  private FrameSource getAdapter(int type, int level, int imageSize, StreetInfo streetInfo) {
    //cache key combines projection type and level
    int hashValue = type * 10 + level;
    // Type 2 at level 1 gives key 21. The adapter is built from the first StreetInfo seen for a
    // key and reused for later streets with that key.
    FrameSource adapter;
    if (!adapterCache.containsKey(hashValue)) {
      adapter = createAdapter(level, imageSize, streetInfo);
      adapterCache.put(hashValue, adapter);
    }
    else {
      adapter = adapterCache.get(hashValue);
    }
    return adapter;
  }

  private FrameSource createAdapter(int level, int imageSize, StreetInfo streetInfo) {
    ModelType modelType = getModelType(streetInfo);
    FrameSource frameSource = null;
    String[] allLevelInfos = null;
    int clatRows = 0;
    int clngColumns = 0;
    int baseSize = 0;
    // Defaults when the street gives no grid: cube 12 columns by 2 rows with base 1, sphere 8 by 4
    // with base 2.
    switch (modelType) {
      case CUBE:
        allLevelInfos = new String[]{streetInfo.mclevel0, streetInfo.mclevel1};
        clngColumns = 12;
        clatRows = 2;
        baseSize = 1;
        break;
      case SPHERE:
        allLevelInfos = new String[]{streetInfo.mlevel0, streetInfo.mlevel1};
        clngColumns = 8;
        clatRows = 4;
        baseSize = 2;
    }
    String levelInfo = null;
    int uvScale = baseSize;
    // Level 0 scales UVs by three times the base, level 1 by twice: a sphere gives 6 and 4.
    switch (level) {
      case 0:
        uvScale = baseSize * 3;
        levelInfo = allLevelInfos[0];
        break;
      case 1:
        uvScale = baseSize * 2;
        levelInfo = allLevelInfos[1];
    }
    if (!StringHelper.isEmpty(levelInfo)) {
      // Grid text is rows*columns: "4*8" gives 4 rows and 8 columns and overrides the defaults.
      String[] gridInfos = levelInfo.split("\\*");
      clngColumns = Integer.parseInt(gridInfos[1]);
      clatRows = Integer.parseInt(gridInfos[0]);
    }
    frameSource = MeshBuilder.build(modelType, imageSize, clngColumns, clatRows, uvScale, uvScale);
    return frameSource;
  }

  private void updateLevel() {
    // Without dual support there is only level 0, so nothing changes. Otherwise maximum zoom
    // selects level 1 and anything else level 0, followed by event 20.
    if (this.dualSupport) {
      if (GlCamera.getInstance().isMaxZoom()) {
        selectLevel(1);
      }
      else {
        selectLevel(0);
      }
      EventDispatcher.getInstance().dispatch(20);
    }
  }

  @Override
  public void onEvent(int eventType, Object data) {
    switch (eventType) {
      case 11:
        updateLevel();
        break;
      case 14:
        Logger2.logInfo("EVENT_THUMB_READY");
        // Event 14 carries the foothold whose thumbnail is ready; it becomes current.
        applyFoothold((Foothold) data);
    }
  }

  void restoreStreet(String lastSvid) {
    // A cached foothold is shown directly, without saving the id or raising event 11 as
    // startStreet does.
    Foothold lastFoothold = findFoothold(lastSvid);
    if (lastFoothold != null) {
      showFoothold(lastFoothold);
    }
    else {
      startStreet(lastSvid);
    }
  }

  public void saveSvid(String svid) {
    SharedPreferences sp = getPrefs();
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("svid", svid);
    // commit writes synchronously, so the id is stored before startStreet goes on.
    editor.commit();
  }

  public String getSavedSvid() {
    SharedPreferences sp = getPrefs();
    // Empty string when no id was saved.
    String soso = sp.getString("svid", "");
    return soso;
  }

  private SharedPreferences getPrefs() {
    SharedPreferences sp = context.getSharedPreferences("soso_street_sp", Context.MODE_PRIVATE);
    return sp;
  }
}
