/*
 * Gives React Native the views named ValsaFenView, each a new ValsaFenView wrapped in a
 * ReactValsaFenView. The pipConfig prop is turned into PipOptions through PipOptionsParser, and
 * when React drops a view instance its PipController is disposed.
 */
package com.valsafen;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.valsafen.android.api.ValsaFenView;

import pictureinpicture.PipOptionsParser;

/**
 * Creates the player views that JavaScript renders, and sets their props.
 */
public final class ReactValsaFenViewManager extends SimpleViewManager<ReactValsaFenView> {

    @Override
    public String getName() {
        // JavaScript finds this manager by the name returned here.
        return "ValsaFenView";
    }

    @Override
    protected ReactValsaFenView createViewInstance(ThemedReactContext reactContext) {
        return new ReactValsaFenView(reactContext, new ValsaFenView(reactContext));
    }

    @ReactProp(name = "pipConfig")
    public void setPipConfig(ReactValsaFenView view, ReadableMap pipConfig) {
        // The whole prop map is parsed again on each change, and the result replaces the view's
        // options.
        view.setPipOptions(PipOptionsParser.INSTANCE.parse(pipConfig));
    }

    @Override
    public void onDropViewInstance(ReactValsaFenView view) {
        view.getPipController().dispose();
    }
}
