/*
 * Plain record for one member of an opened archive, holding name, the _name byte array, size,
 * date, type and an optional Uri, read through getters and printed by toString.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager;

import android.net.Uri;

import androidx.annotation.Keep;

import br.com.telbetix.leitor_manga.utils.Utils;

@Keep
public class ArchiveEntry {
    public String name;
    public byte[] _name;
    public long size;
    public long date;
    public int type;

    public Uri uri;

    public long getDate() {
        return this.date;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        String s = "ArchiveEntry {\n";
        s += "   name: " + this.getName() + ",\n";
        s += "   size: " + Utils.formatFileSize(this.size) + ",\n";
        // Type 0 prints as file and any other value as folder; size goes through
        // Utils.formatFileSize while date prints as the raw long.
        s += "   type: " + (this.type == 0 ? "file" : "folder") + ",\n";
        s += "   date: " + this.date + "\n";

        s += "  }";
        return s;
    }
}
