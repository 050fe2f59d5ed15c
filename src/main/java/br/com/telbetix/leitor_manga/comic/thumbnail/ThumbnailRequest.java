/*
 * Holds a thumbnail request's numeric status; destroy sets it to 5 and recycle to 4, and both
 * throw NullPointerException while the status is still 2 or lower.
 */
package br.com.telbetix.leitor_manga.comic.thumbnail;

import androidx.annotation.Keep;

public class ThumbnailRequest implements Comparable<ThumbnailRequest> {
    public int status;

    @Keep
    public void destroy() {
        if(this.status <= 2) {
            throw new NullPointerException();
        }
        this.status = 5;
    }

    @Keep
    public synchronized void recycle() {
        if(this.status <= 2) {
            throw new NullPointerException();
        }
        this.status = 4;
    }

    @Override
    public final int compareTo(ThumbnailRequest o) {
        throw new NullPointerException();
    }
}
