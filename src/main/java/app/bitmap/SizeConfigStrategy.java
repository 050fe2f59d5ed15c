/*
 * Holds a grouped linked map and a size map, both created empty per instance, and renders both as
 * text in toString.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.os.Build;


import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SizeConfigStrategy {
    static {
        Bitmap.Config[] argb8888Configs = { Bitmap.Config.ARGB_8888, null };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // copyOf pads the copy with null up to length 3, so the last slot receives RGBA_F16
            // after ARGB_8888 and null.
            Bitmap.Config[] rgbaF16Configs = Arrays.copyOf(argb8888Configs, 3);
            rgbaF16Configs[rgbaF16Configs.length - 1] = Bitmap.Config.RGBA_F16;
        }
        Bitmap.Config rgb565Config = Bitmap.Config.RGB_565;
        Bitmap.Config argb4444Config = Bitmap.Config.ARGB_4444;
        Bitmap.Config alpha8Config = Bitmap.Config.ALPHA_8;
    }

    public final GroupedLinkedMap groupedMap;
    public final HashMap sortedSizes;

    public SizeConfigStrategy() {
        new ArrayDeque(20);
        this.groupedMap = new GroupedLinkedMap();
        this.sortedSizes = new HashMap();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SizeConfigStrategy{groupedMap=")
                .append(groupedMap)
                .append(", sortedSizes=(");

        for (Map.Entry entry : (Set<Map.Entry>) sortedSizes.entrySet()) {
            // Each entry is written as key[value] followed by a comma and a space; key a with
            // value 1 becomes a[1], plus that separator.
            sb.append(entry.getKey()).append('[').append(entry.getValue()).append("], ");
        }

        // Drops the trailing comma and space left by the last entry; an empty map has none, and
        // deleting two characters would cut into sortedSizes=(.
        if (!sortedSizes.isEmpty())
            sb.replace(sb.length() - 2, sb.length(), "");

        return sb.append(")}").toString();
    }
}
