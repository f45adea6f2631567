/*
 * Process-wide registry that passes a BLE disconnection on to registered observers. Its single
 * instance is created eagerly in the nested holder class and reached through getInstance.
 * notifyObserver calls each observer's disConnected in the order they were added.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements Observable {

    public static ObserverManager getInstance() {
        return ObserverManagerHolder.getInstance();
    }

    /**
     * The list allows duplicates: adding an observer twice makes it notified twice, and one
     * deleteObserver call removes only the first entry.
     */
    public final List<Observer> observers = new ArrayList<>();

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        int index = observers.indexOf(observer);
        if (index >= 0) {
            observers.remove(observer);
        }
    }

    @Override
    public void notifyObserver(BleDevice bleDevice) {
        for (int i = 0; i < observers.size(); i++) {
            Observer ob = observers.get(i);
            ob.disConnected(bleDevice);
        }
    }

    public static class ObserverManagerHolder {
        public static final ObserverManager instance = new ObserverManager();

        public static ObserverManager getInstance() {
            return instance;
        }

    }


}
