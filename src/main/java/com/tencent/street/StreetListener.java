/*
 * Callback contract for a street's loaded, network error, parse error and overlay stages.
 */
package com.tencent.street;

/**
 * 街景监听器，在街景的不同阶段被调用。
 */
public interface StreetListener {
  public void onStreetLoaded();
  
  public boolean onNetException();
  
  public boolean onParserException();
  
  public void onLoadOverlay(com.tencent.street.overlay.OverlayManager overlayManager);
}
