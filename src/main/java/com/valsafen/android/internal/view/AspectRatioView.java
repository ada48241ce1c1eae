package com.valsafen.android.internal.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.player.AspectRatio;

/**
 * A video view that sizes itself to its content size and aspect ratio.
 */
public interface AspectRatioView {
    /**
     * The view to add to the container, or null when the video goes to a surface of the app's.
     */
    @Nullable
    View getView();

    int getViewWidth();

    int getViewHeight();

    int getContentWidth();

    int getContentHeight();

    void setContentSize(int width, int height);

    @NonNull
    AspectRatio getAspectRatio();

    void setAspectRatio(@NonNull AspectRatio aspectRatio);
}
