/*
 * Base model that keeps a set of ModelListener objects and sends start, finish and failure events
 * to each of them. Its status queries return false, and loadData and cancelLoad do nothing unless
 * a subclass overrides them.
 */
package com.valrelia.client.app.common.model;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 实现Model接口
 *
 */
public class AbstractModel implements IModel {
    /**
     * Keys are held weakly, so a listener with no other references can drop out without
     * removeListener. The Void values are unused, and adding the same listener twice keeps one
     * entry.
     */
    private WeakHashMap<ModelListener, Void> modelListeners = new WeakHashMap<>();

    public AbstractModel() {
    }

    public void addListener(ModelListener listener) {
        modelListeners.put(listener, null);
    }

    public void removeListener(ModelListener listener) {
        modelListeners.remove(listener);
    }

    public void removeAllListeners() {
        modelListeners.clear();
    }

    @Override
    public boolean isDataLoaded() {
        return false;
    }

    @Override
    public boolean isLoadingData() {
        return false;
    }

    @Override
    public boolean isLoadingMoreData() {
        return false;
    }

    @Override
    public boolean isDataOutdated() {
        return false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void cancelLoad() {

    }

    protected void notifyModelStartLoad() {
        // The keys are copied first, so a callback that adds or removes listeners does not disturb
        // this loop.
        ArrayList<ModelListener> listeners = new ArrayList<>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidStartLoad(this);
        }
    }

    protected void notifyModelFinishLoad() {
        ArrayList<ModelListener> listeners = new ArrayList<>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidFinishLoad(this);
        }
    }

    protected void notifyModelLoadFailed(Exception error) {
        ArrayList<ModelListener> listeners = new ArrayList<>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidFailed(this, error);
        }
    }
}
