/*
 * Renders one street location as one or more tiled mesh levels plus a thumbnail texture. On each
 * draw the thumbnail texture is taken from the cache, uploaded from a downloaded bitmap, or
 * requested; without it the visible levels are drawn as flat gray meshes. With it, tiles inside
 * the view frustum are drawn, level 0 paints the thumbnail under tiles lacking their own texture,
 * and only the highest visible level queues missing tiles for download. Download callbacks hand
 * the decoded bitmap over under thumbLock, and a ready thumbnail raises event 14 carrying this
 * foothold.
 */
package com.tencent.street;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.Matrix;

import com.tencent.street.data.StreetInfo;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Foothold implements DataObserver {
  /**
   * Count of in-frustum tiles in the latest draw, reset at the start of each textured draw;
   * static, so shared by every Foothold.
   */
  public static int drawnTileCount = 0;
  private StreetInfo streetInfo;
  /**
   * Zero-length array used only as a monitor guarding thumbBitmap between the download callbacks
   * and the upload in loadThumbTexture.
   */
  private byte[] thumbLock;
  /**
   * Set when a thumbnail download starts and cleared on success or failure, so frames without a
   * texture do not start a second request meanwhile.
   */
  private boolean thumbRequested;
  /**
   * Decoded thumbnail waiting for upload; recycled and cleared once it has become a texture.
   */
  private Bitmap thumbBitmap;
  /**
   * Indexed from level 0 upward; also the lock for visibility changes, drawing and release.
   */
  private ArrayList<TileLevel> levels;

  public Foothold(final StreetInfo streetInfo, ArrayList<FrameSource> adapterList) {
    this.streetInfo = streetInfo;
    thumbLock = new byte[0];
    levels = new ArrayList<TileLevel>();
    buildLevels(streetInfo.svid, adapterList);
  }

  /**
   * Raises the ready events only when the texture is already cached or the pending bitmap could be
   * uploaded now; otherwise it starts the download, whose success raises them later.
   */
  public void prepareThumb(GL10 gl, TextureCache thumbCache) {
    int id = loadThumbTexture(gl, thumbCache);
    if (id != 0) notifyThumbReady();
  }

  public void release() {
    // Cancels through the shared StreetDownloader instance before the tiles and levels are
    // cleared.
    StreetDownloader.getInstance().cancel();
    synchronized (levels) {
      for (TileLevel tileLevel : levels) {
        tileLevel.tiles.clear();
      }
      levels.clear();
    }
  }

  /**
   * Visibility stops after the matching level: with levels 0 and 1, selectLevel(0) shows 0 and
   * hides 1. If no level matches, every level stays visible.
   */
  public void selectLevel(int selectedLevel) {
    synchronized (levels) {
      boolean isFound = false;
      //because the appear order of levels is from low(dull) to high(clear), by default, only the low level is shown
      //levels up to the selected level are shown, the remained higher levels are all dropped
      for (TileLevel tileLevel : levels) {
        if (!isFound) {
          tileLevel.visible = true;
        }
        else {
          tileLevel.visible = false;
        }
        if (tileLevel.level == selectedLevel) {
          isFound = true;
        }
      }
    }
  }

  private void buildLevels(String svid, ArrayList<FrameSource> adapterList) {
    for (int i = 0; i < adapterList.size(); i++) {
      FrameSource adapter = adapterList.get(i);
      TileLevel tileLevel = new TileLevel(svid, adapter, i);
      levels.add(tileLevel);
    }
    // adapterList must hold at least one source or this throws; level 0 starts visible so
    // something draws before any selectLevel call.
    levels.get(0).visible = true;
  }

  public StreetInfo getStreetInfo() {
    return streetInfo;
  }

  private void requestThumbDownload() {
    if (!this.thumbRequested) {
      this.thumbRequested = true;
      ModelType modelType = StreetManager.getModelType(streetInfo);
      // Requests model data with level 0; the result comes back to this object through onStream,
      // onBytes or onError.
      StreetDownloader.getInstance().loadModel(streetInfo.svid, modelType, 0, this);
    }
  }

  private void resetThumbRequest() {
    this.thumbRequested = false;
  }

  private String getThumbId() {
    // Cache key per street id, e.g. svid "abc" gives "thumb:abc".
    String id = "thumb:" + streetInfo.svid;
    return id;
  }

  /**
   * Returns 0 while no texture exists. On a cache miss it either uploads the pending bitmap with
   * the given GL context, recycles it and caches the new id, or starts the download.
   */
  private int loadThumbTexture(GL10 gl, TextureCache thumbCache) {
    String id = getThumbId();
    int textureid = thumbCache.get(id);
    if (textureid == 0) {
      synchronized (thumbLock) {
        if (thumbBitmap != null) {
          textureid = TextureUtils.createTexture(gl, thumbBitmap);
          thumbBitmap.recycle();
          thumbBitmap = null;
          thumbCache.put(id, textureid);
        }
        else {
          requestThumbDownload();
        }
      }
    }
    return textureid;
  }

  public void draw(GL10 gl, TextureCache thumbCache) {
    int thumbTextureId = loadThumbTexture(gl, thumbCache);
    if (thumbTextureId == 0) {
      drawFallback(gl);
    }
    else {
      gl.glPushMatrix();
      // Turns the scene by the street heading: dir 90 gives a 270 degree turn about the Y axis.
      gl.glRotatef(360 - getStreetInfo().dir, 0, 1, 0);
      drawnTileCount = 0;
      synchronized (levels) {
        float[][] planes = computeFrustum();
        for (TileLevel tileLevel : levels) {
          if (tileLevel.visible) {
            // Tiles in view lacking their own texture come back here and are queued for download
            // only if this is the top visible level.
            ArrayList<Tile> list = tileLevel.loadVisibleTiles(gl, planes, thumbCache, thumbTextureId);
            this.requestTiles(tileLevel, list);
          }
        }
      }
      Logger2.logDebug("绘制了" + drawnTileCount + "个tile");
      gl.glPopMatrix();
      gl.glPopMatrix();
    }
  }

  private void drawFallback(GL10 gl) {
    float[] fillColor = {0.5f, 0.5f, 0.5f, 0.8f};
    float[] lineColor = {0.5f, 0.5f, 0.5f, 0.8f};
    gl.glPushMatrix();
    gl.glRotatef(360 - getStreetInfo().dir, 0, 1, 0);
    {
      synchronized (levels) {
        float[][] planes = computeFrustum();
        for (TileLevel tileLevel : levels) {
          if (tileLevel.visible) {
            tileLevel.drawColored(gl, planes, fillColor, lineColor);
          }
        }
      }
    }
    gl.glColor4f(1f, 1f, 1f, 1.0f);
    gl.glPopMatrix();
  }

  private float[][] computeFrustum() {
    // Builds the same kind of Y rotation as draw, but from the current street's dir, and asks
    // GlCamera for the clipping planes in that frame.
    float[] matrixClipProjection = new float[16];
    Matrix.setIdentityM(matrixClipProjection, 0);
    float targetDir = StreetManager.getInstance().getCurrentStreet().dir;
    float dir = 360 - targetDir;
    Matrix.rotateM(matrixClipProjection, 0, dir, 0, 1, 0);
    float[][] planes = GlCamera.getInstance().getClipPlanes(matrixClipProjection);
    return planes;
  }

  private void requestTiles(TileLevel tileLevel, ArrayList<Tile> list) {
    //只向最高级的Level请求tile
    if (isTopLevel(tileLevel)) {//tile没找到对应的纹理，则还需要进行下载
      ArrayList<Tile> requestTiles = new ArrayList<Tile>();
      for (Tile tile : list) {
        if (!tile.isLoaded()) {
          requestTiles.add(tile);
          // Marked when queued rather than when the tile arrives, so later frames do not queue the
          // same tile again while its download is pending.
          tile.markLoaded();
        }
      }
      if (!requestTiles.isEmpty()) {
        StreetDownloader.getInstance().loadTiles(tileLevel.svid, tileLevel.modelType, requestTiles);
      }
    }
  }

  /**
   * Scans from the end for the last visible level: with levels 0 and 1 both visible the top is 1;
   * with only 0 visible it is 0.
   */
  private boolean isTopLevel(TileLevel src) {
    TileLevel target = null;
    for (int i = levels.size() - 1; i >= 0; i--) {
      TileLevel tileLevel = levels.get(i);
      boolean isVisible = tileLevel.visible;
      if (isVisible) {
        target = tileLevel;
        break;
      }
    }
    boolean isTop = src == target;
    return isTop;
  }

  @Override
  public String toString() {
    return "foothold svid:" + streetInfo.svid;
  }

  @Override
  public boolean equals(Object obj) {
    boolean equals = false;
    if (obj != null && obj instanceof Foothold) {
      Foothold footHold = (Foothold) obj;
      equals = this.streetInfo.svid.equals(footHold.streetInfo.svid);
    }
    return equals;
  }

  @Override
  public int hashCode() {
    int hashCode = this.streetInfo.svid.toString().hashCode();
    return hashCode;
  }

  //============================以下函数用于实现DataObserver接口
  @Override
  public boolean onStream(InputStream is) {
    Bitmap bitmap = TextureUtils.decodeStream(is);
    return this.setThumbBitmap(bitmap);
  }

  @Override
  public void onError(Exception ex) {
    // Cancels downloader work, raises event 9 and clears the request flag so the next frame
    // without a texture retries.
    ex.printStackTrace();
    Logger2.logDebug("缩略图下载失败");
    StreetDownloader.getInstance().cancel();
    EventDispatcher.getInstance().dispatch(9);
    resetThumbRequest();
  }

  @Override
  public boolean onBytes(byte[] bytes) {
    Bitmap bitmap = TextureUtils.decodeBytes(bytes);
    return this.setThumbBitmap(bitmap);
  }

  /**
   * A null bitmap takes the failure path and returns false. Otherwise the bitmap is stored under
   * thumbLock for the next loadThumbTexture call, and the ready events are raised after the lock
   * is released.
   */
  private boolean setThumbBitmap(Bitmap bitmap) {
    boolean result;
    if (bitmap == null) {
      Logger2.logDebug("缩略图下载失败");
      EventDispatcher.getInstance().dispatch(9);
      resetThumbRequest();
      result = false;
    }
    else {
      synchronized (thumbLock) {
        this.thumbBitmap = bitmap;
        resetThumbRequest();
        Logger2.logDebug("缩略图设置成功");
      }
      this.notifyThumbReady();
      result = true;
    }
    return result;
  }

  private void notifyThumbReady() {
    // Event 14 carries this foothold and is dispatched synchronously; StreetManager handles it by
    // making this foothold current. Event 20 follows.
    EventDispatcher.getInstance().dispatchSynchronized(14, Foothold.this);
    EventDispatcher.getInstance().dispatch(20);
  }

  //====================================对一个TileLevel(tile集合)进行绘制
  private class TileLevel {
    /**
     * svid and modelType identify downloads for this level's tiles; level is its index in levels.
     */
    String svid;
    ModelType modelType;
    int level;
    boolean visible;
    ArrayList<Tile> tiles;

    private TileLevel(String svid, FrameSource modelAdapter, int level) {
      this.svid = svid;
      this.modelType = modelAdapter.getInfo();
      this.level = level;
      this.tiles = createTiles(modelAdapter);
    }

    /**
     * One Tile per adapter element; getNormals supplies the array passed in the original texture
     * coordinates slot.
     */
    private ArrayList<Tile> createTiles(FrameSource modelAdapter) {
      int size = modelAdapter.getCount();
      ArrayList<Tile> list = new ArrayList<Tile>(size);
      for (int i = 0; i < size; i++) {
        float[] vertices = modelAdapter.getVertices(i);
        short[] indices = modelAdapter.getIndices(i);
        float[] thumbsTextureCoords = modelAdapter.getTexCoords(i);
        float[] originalTextureCoords = modelAdapter.getNormals(i);
        Point pos = modelAdapter.getPoint(i);
        Tile tile = new Tile(svid, vertices, indices, thumbsTextureCoords, originalTextureCoords, pos, level);
        list.add(tile);
      }
      return list;
    }

    public void drawColored(GL10 gl, float[][] planes, float[] fillColor, float[] lineColor) {
      // Used only while the thumbnail texture is missing: draws each in-frustum tile's mesh in the
      // given colours.
      synchronized (tiles) {
        for (Tile tile : tiles) {
          boolean isNeedDraw = tile.isInFrustum(planes);
          if (isNeedDraw) {
            tile.drawMesh(gl, fillColor, lineColor);
          }
        }
      }
    }

    /**
     * Draws in-frustum tiles and returns those whose draw returned false. Only level 0 paints the
     * thumbnail under such tiles; higher levels leave the gap to the level below.
     */
    private ArrayList<Tile> loadVisibleTiles(GL10 gl, float[][] planes, TextureCache thumbCache, int thumbTextureId) {
      ArrayList<Tile> list = new ArrayList<Tile>();
      synchronized (tiles) {
        for (Tile tile : tiles) {
          boolean isNeedDraw = tile.isInFrustum(planes);
          if (isNeedDraw) {
            // Counts every tile in view, whether or not its own texture draws.
            drawnTileCount++;
            boolean isTileDrawn = tile.draw(gl, thumbCache);
            if (!isTileDrawn) {//没有绘制出对应的纹理，则需要先绘制缩略图纹理进行填充，然后请求该块的tile下载
              if (level == 0) {
                tile.drawThumbnail(gl, thumbCache, thumbTextureId);
              }
              list.add(tile);
            }
          }
        }
      }
      return list;
    }
  }
}
