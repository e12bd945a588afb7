// Stand-in for the photo-filter library's filter pack: sixteen tone filters, in the order of the
// app's thumbnails. The pixel work runs in the native library NativeImageProcessor.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    // Per filter: red, green, blue gain; red, green, blue offset; saturation; contrast.
    private static final float[][] TONES = {
            {1.1f, 1f, 0.9f, 10, 0, -10, 0.9f, 1.2f},        // struck
            {0.95f, 1.05f, 1.15f, 0, 5, 15, 1.3f, 1.25f},    // clarendon
            {1f, 0.95f, 0.8f, 20, 10, -10, 0.5f, 0.9f},      // oldman
            {1.2f, 0.9f, 0.8f, 20, 0, -20, 1.1f, 1.1f},      // mars
            {1.1f, 1.05f, 0.95f, 15, 10, 0, 0.9f, 0.95f},    // rise
            {1.05f, 1f, 1.1f, 10, 5, 15, 0.8f, 0.9f},        // april
            {0.9f, 1.15f, 0.95f, 0, 15, 0, 1.2f, 1.05f},     // amazon
            {0.8f, 0.85f, 1.1f, -10, -5, 20, 0.7f, 1.3f},    // starlit
            {1f, 1f, 1f, 30, 30, 30, 0.6f, 0.8f},            // whisper
            {0.95f, 1.2f, 0.85f, 0, 20, -10, 1.2f, 1f},      // lime
            {1.1f, 1.1f, 0.9f, 5, 5, -5, 1f, 1.15f},         // haan
            {0.85f, 0.95f, 1.25f, 0, 0, 25, 1.1f, 1f},       // bluemess
            {1f, 1f, 1f, 0, 0, 0, 0f, 1.1f},                 // adele
            {1.05f, 1.05f, 1.05f, 0, 0, 0, 0f, 1.4f},        // cruz
            {0.9f, 0.9f, 0.95f, -10, -10, -5, 0.3f, 1.35f},  // metropolis
            {1.1f, 0.9f, 1.1f, 15, -5, 15, 0.85f, 1.05f},    // audrey
    };

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        for (float[] tone : TONES) filters.add(new Filter(tone));
        return filters;
    }
}
