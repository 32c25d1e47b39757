/*
 * Hosts the street view, made of a GL surface, a centered progress bar and a logo, wired to
 * StreetRenderer and the shared singletons. Other classes reach the UI through the static
 * sendMessage, which posts to a handler held in a static field, so messages are dropped before
 * that handler exists and after destroy. Render requests arrive as event 20, become message 4, and
 * a 16 ms timer gathers them into at most one requestRender per tick. Network and parser errors
 * queue a retry that a 10 s timer carries out. Layout changes call resume, and leaving the window
 * calls pause and then destroy.
 */
package com.tencent.street;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.street.overlay.OverlayManager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class StreetView extends FrameLayout implements View.OnTouchListener,
        EventDispatcher.EventListener {

    /**
     * Static and shared by every instance; each constructor sets it and destroy nulls it.
     */
    private static Context appContext;

    private StreetListener listener;

    private StreetGLView glView;

    private View progressBar;

    private ImageView logoView;

    private StreetRenderer renderer;

    /**
     * Static so that sendMessage works without an instance; the last instance to run initHandler
     * owns it.
     */
    private static Handler uiHandler;

    /**
     * Render requests gathered between timer ticks; each startRenderTimer makes a new list.
     */
    private LinkedList<Message> renderMessages;

    private Timer renderTimer;

    private Timer netTimer;

    /**
     * Pending retries from error events; each timer tick that finds entries does one retry and
     * clears them.
     */
    private LinkedList<Message> netMessages;

    public StreetView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        initViews(context);
        initComponents();
    }

    /**
     * Saves svid before any load; an empty svid keeps the id saved earlier.
     */
    public StreetView(final Context context, final String svid,
            final StreetListener listener) {
        super(context);
        appContext = context;
        initViews(context);
        initComponents();
        setSvid(svid);
        this.listener = listener;
    }

    /**
     * resume runs on every changed layout, not only the first, so registrations, timers and
     * loading restart each time; touch handling is attached only here.
     */
    @Override
    protected void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resume();
            setOnTouchListener(this);
        }
    }

    /**
     * Leaving the window resets the shared singletons as well as pausing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
        destroy();
    }

    private void initComponents() {
        StreetManager.getInstance().init(appContext);
        GlCamera.getInstance().setDensity(
                getResources().getDisplayMetrics().density);
        initRenderer();
        initHandler();
        StatisticsManager.getInstance().start2();
    }

    private void initViews(final Context context) {
        glView = new StreetGLView(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        logoView = new ImageView(context);
        // High-density screens get the hdpi logo asset.
        if (DisplayUtils.isHdpi()) {
            logoView.setImageBitmap(ResourceManager.getInstance()
                    .loadBitmap("street_logo_hdpi.png"));
        } else {
            logoView.setImageBitmap(ResourceManager.getInstance().loadBitmap(
                    "street_logo.png"));
        }
        addViews();
    }

    /**
     * FrameLayout draws children in the order they are added, so the progress bar and logo are
     * drawn over the GL view.
     */
    private void addViews() {
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layout.width = FrameLayout.LayoutParams.MATCH_PARENT;
        addView(glView, layout);

        FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layout1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layout1.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layout1.gravity = Gravity.CENTER;
        addView(progressBar, layout1);

        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, 83);
        layout2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layout2.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layout2.gravity = 83;
        addView(logoView, layout2);
    }

    /**
     * RENDERMODE_WHEN_DIRTY draws frames only on requestRender, which only the render timer issues
     * here, so animations depend on the event 20 loop.
     */
    private void initRenderer() {
        renderer = new StreetRenderer();
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.setOnKeyListener(renderer);
    }

    /**
     * The handler runs UI work on the thread that created it: 1 shows and 2 hides the progress
     * bar, 4 records a render request for the timer, and 17 tells the listener the street has
     * loaded.
     */
    private void initHandler() {
        uiHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                case 1:
                    Logger2.logInfo("显示progressBar");
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Logger2.logInfo("关闭progressBar MSG_PROGRESSBAR_CLOSE");
                    progressBar.setVisibility(View.GONE);
                    break;
                // Nothing is rendered here; the render timer merges these requests.
                case 4: {
                    synchronized (renderMessages) {
                        renderMessages.add(msg);
                    }
                    break;
                }
                case 17:
                    if (listener != null) {
                        listener.onStreetLoaded();
                    }
                    break;
                }
            }
        };
    }

    /**
     * Many requests within one tick yield a single glView.requestRender; a previous timer is
     * cancelled so only one runs.
     */
    private void startRenderTimer() {
        renderMessages = new LinkedList<Message>();
        if (renderTimer != null) {
            renderTimer.cancel();
        }
        renderTimer = new Timer(true);
        // delay 500ms, then every 16ms -- 60fps
        renderTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (renderMessages) {
                    if (!renderMessages.isEmpty()) {
                        glView.requestRender();
                        renderMessages.clear();
                    }
                }
            }
        }, 500, 16);
    }

    /**
     * First check after 100 ms and then every 10 s; any number of queued errors leads to one retry
     * per tick.
     */
    private void startNetTimer() {
        netMessages = new LinkedList<Message>();
        if (netTimer != null) {
            netTimer.cancel();
        }
        netTimer = new Timer(true);
        netTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (netMessages) {
                    if (!netMessages.isEmpty()) {
                        retryConnect();
                        netMessages.clear();
                    }
                }
            }
        }, 100, 10000);
    }

    /**
     * Shows the progress bar and reloads the last saved svid.
     */
    private void retryConnect() {
        Logger2.logInfo("重试网络连接");
        StreetView.sendMessage(1);
        String lastSvid = getSvid();
        StreetManager.getInstance().restoreStreet(lastSvid);
    }

    /**
     * Sets the resolution policy for the current network, shows the progress bar and starts the
     * saved street.
     */
    public void load() {
        applyResolutionPolicy();
        StreetView.sendMessage(1);
        String svid = getSvid();
        StreetManager.getInstance().startStreet(svid);
    }

    /**
     * Dual resolution is turned on only for network type 5, which this code treats as wifi.
     */
    private void applyResolutionPolicy() {
        int netType = NetworkType.getNetworkType();
        boolean isWifi = false;
        switch (netType) {
        case 5:
            isWifi = true;
            break;
        default:
            break;
        }

        boolean isSupportMulResolution = false;
        if (isWifi) {
            isSupportMulResolution = true;
        }

        StreetManager.getInstance().setDualSupport(isSupportMulResolution);
    }

    /**
     * Touches are refused while the progress bar is on screen.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return isProgressShown() ? false : renderer.onTouch(v, event);
    }

    /**
     * Events and timers are set up before load, so errors and render requests caused by the load
     * are caught; glView.onResume restarts the GL thread.
     */
    public void resume() {
        registerEvents();
        startRenderTimer();
        startNetTimer();
        if (renderer != null) {
            renderer.prepareMove();
        }
        glView.onResume();
        load();
    }

    /**
     * Undoes resume: stops GL rendering, detaches the renderer, cancels both timers, hides the
     * progress bar and unregisters events. Queued requests stay in the lists until destroy or
     * until the timers restart and replace the lists.
     */
    public void pause() {
        glView.onPause();
        if (renderer != null) {
            renderer.detach();
        }
        if (renderTimer != null) {
            renderTimer.cancel();
            renderTimer = null;
        }
        if (netTimer != null) {
            netTimer.cancel();
            netTimer = null;
        }
        progressBar.setVisibility(View.GONE);
        unregisterEvents();
    }

    /**
     * Clears queued requests and resets the shared singletons; afterwards the static handler and
     * context are null, so sendMessage does nothing and getAppContext returns null.
     */
    public void destroy() {
        StatisticsManager.getInstance().saveStats();
        if (renderMessages != null) {
            renderMessages.clear();
        }
        if (netMessages != null) {
            netMessages.clear();
        }
        EventDispatcher.getInstance().clear();
        GlCamera.getInstance().reset();
        StreetManager.getInstance().release();
        StatisticsManager.getInstance().reset();
        ResourceManager.getInstance().release();
        uiHandler = null;
        appContext = null;
    }

    /**
     * Can be called from any thread; the handler runs the work on the thread it was created on.
     */
    public static void sendMessage(final int msg) {
        sendMessageDelayed(msg, 0);
    }

    /**
     * delay is in milliseconds; without a handler the message is dropped without notice.
     */
    public static void postMessage(final Message msg, final long delay) {
        if (uiHandler != null) {
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    public static void sendMessageDelayed(final int msg, final long delay) {
        Message message = new Message();
        message.what = msg;
        postMessage(message, delay);
    }

    /**
     * Events 9 and 10 hide the progress bar, tell the listener of a network or parser error and
     * queue a retry for the net timer; event 3 passes an OverlayManager to the listener; event 20
     * becomes message 4, a render request.
     */
    @Override
    public void onEvent(final int what, final Object data) {
        switch (what) {
        case 9:
        case 10: {
            Message msg2 = null;
            if (what == 9) {
                Logger2.logInfo("streetView onEvent netError");
                StreetView.sendMessage(2);
                if (listener != null) {
                    listener.onNetException();
                }
                synchronized (netMessages) {
                    msg2 = new Message();
                    msg2.obj = data;
                    netMessages.add(msg2);
                }

            } else {
                StreetView.sendMessage(2);
                if (listener != null) {
                    listener.onParserException();
                }
                synchronized (netMessages) {
                    msg2 = new Message();
                    msg2.obj = data;
                    netMessages.add(msg2);
                }
            }
            break;
        }

        case 3:
            if (listener != null)
                listener.onLoadOverlay((OverlayManager) data);
            break;
        case 20:
            StreetView.sendMessage(4);
            break;
        }
    }

    /**
     * An empty svid is ignored, leaving the saved one in place.
     */
    public static void setSvid(String svid) {
        if (!StringHelper.isEmpty(svid)) {
            StreetManager.getInstance().saveSvid(svid);
        }
    }

    public static String getSvid() {
        return StreetManager.getInstance().getSavedSvid();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * isShown is true only if the bar and all its ancestors are visible.
     */
    private boolean isProgressShown() {
        return progressBar != null && progressBar.isShown();
    }

    /**
     * Must list the same ids as unregisterEvents.
     */
    private void registerEvents() {
        EventDispatcher.getInstance().addListener(10, this);
        EventDispatcher.getInstance().addListener(20, this);
        EventDispatcher.getInstance().addListener(9, this);
        EventDispatcher.getInstance().addListener(3, this);
    }

    private void unregisterEvents() {
        EventDispatcher.getInstance().removeListener(10, this);
        EventDispatcher.getInstance().removeListener(20, this);
        EventDispatcher.getInstance().removeListener(9, this);
        EventDispatcher.getInstance().removeListener(3, this);
    }

}
