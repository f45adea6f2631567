package com.ellevan.abcplus.modules.shortvideo.record2.ble.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements Observable {

    public static ObserverManager getInstance() {
        return ObserverManagerHolder.getInstance();
    }

    /**
     * Plain list without locking; an observer added twice is notified twice.
     */
    public final List<Observer> observers = new ArrayList<>();

    @Override
    public void addObserver(Observer obj) {
        observers.add(obj);
    }

    @Override
    public void deleteObserver(Observer obj) {
        // Only the first equal entry is removed; an unknown observer is ignored.
        int i = observers.indexOf(obj);
        if (i >= 0) {
            observers.remove(obj);
        }
    }

    @Override
    public void notifyObserver(BleDevice bleDevice) {
        // Size is re-read on every pass, so observers added during the loop are also notified.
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
