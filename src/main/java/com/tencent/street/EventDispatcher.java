/*
 * Keeps one shared registry that maps integer event ids to lists of listeners, and calls those
 * listeners when an event id is dispatched. Listeners register for an id through addListener and
 * are removed with removeListener. dispatchData calls each listener on the caller's thread.
 * dispatchSynchronized does the same while holding the lock that clear also holds, so a
 * synchronized dispatch and a clear never overlap.
 */
package com.tencent.street;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventDispatcher {

    private static EventDispatcher instance;

    /**
     * Zero-length array used only as a monitor, held by clear and dispatchSynchronized.
     */
    private final byte[] lock=new byte[0];


    /**
     * Lazily creates the single instance on the first call; later calls return that same object.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public static interface EventListener {
        void onEvent(int eventId, Object obj);
    }

    private Hashtable<Integer, ArrayList<EventListener>> listenerMap = new Hashtable<Integer, ArrayList<EventListener>>();


    private EventDispatcher() {
    }

    public void clear(){
        synchronized (lock){
            Logger2.logDebug("销毁 eventDispather");

            listenerMap.clear();
        }
    }

    /**
     * Reuses the id's existing list or creates one, adds the listener only if it is not already
     * present, then stores the list back under the id. A listener added twice for one id is
     * therefore called once per dispatch.
     */
    public void addListener(int eventId, EventListener listener) {
        boolean hasEventQueen = listenerMap.containsKey(eventId);
        ArrayList<EventListener> eventQueen;
        if (hasEventQueen) {
            eventQueen = listenerMap.get(eventId);
        } else {
            eventQueen = new ArrayList<EventListener>();
        }
        synchronized (eventQueen) {
            if (!eventQueen.contains(listener)) {
                eventQueen.add(listener);
            }
        }
        listenerMap.put(new Integer(eventId), eventQueen);
    }


    public boolean dispatch(int eventId) {
        return dispatchData(eventId,null);
    }

    /**
     * Copies the listener list into an array before looping, so a listener that adds or removes
     * listeners inside its callback does not disturb this pass. Returns true whenever a list
     * exists for the id, even an empty one.
     */
    public boolean dispatchData(int eventId, Object data) {
        boolean dispatched = false;
        ArrayList<EventListener> eventQueen = listenerMap.get(eventId);

        if (eventQueen != null)  {
            EventListener[] listeners = eventQueen
                    .toArray(new EventListener[eventQueen.size()]);
            for (EventListener l : listeners) {
                l.onEvent(eventId, data);
            }
            dispatched = true;
        }
        return dispatched;
    }

    public boolean dispatchSynchronized(int eventId, Object data) {
        boolean dispatched = false;
        ArrayList<EventListener> eventQueen = listenerMap.get(eventId);

        if (eventQueen != null)  {
            EventListener[] listeners = eventQueen
                    .toArray(new EventListener[eventQueen.size()]);

            synchronized (lock){
                for (EventListener l : listeners) {
                 l.onEvent(eventId, data);
                }
            }

            dispatched = true;
        }
        return dispatched;
    }

    public void removeListener(int eventId, EventListener listener) {
        boolean isContain = listenerMap.containsKey(eventId);
        if (isContain) {
            Logger2.logDebug("removeListener:" + eventId);
            ArrayList<EventListener> listeners=listenerMap.get(eventId);

            synchronized (listener){
              listeners.remove(listener);
            }

        }
    }

}
