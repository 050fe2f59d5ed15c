package br.com.telbetix.leitor_manga.filesystem;

import android.content.Context;

/**
 * What a folder-picker row stands for: the activity it opens its folder dialog in.
 */
public final class PickerItem {
    public Context context;
}
