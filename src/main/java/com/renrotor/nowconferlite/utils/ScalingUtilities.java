package com.renrotor.nowconferlite.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap scaling for the profile picture: scales a bitmap down to given bounds keeping its aspect
 * ratio.
 */
public class ScalingUtilities {

    /**
     * How the source is fitted into the destination size.
     */
    public enum ScalingLogic {
        /** The whole image fits inside the destination; the result may be smaller on one side. */
        FIT
    }

    /**
     * Returns a new bitmap holding the source scaled by the given logic into dstWidth x dstHeight.
     * For FIT, e.g. 400x200 into 100x100 gives 100x50.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        int width = dstWidth;
        int height = dstHeight;
        if (scalingLogic == ScalingLogic.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                height = (int) (dstWidth / srcAspect);
            } else {
                width = (int) (dstHeight * srcAspect);
            }
        }
        return new Rect(0, 0, Math.max(1, width), Math.max(1, height));
    }
}
