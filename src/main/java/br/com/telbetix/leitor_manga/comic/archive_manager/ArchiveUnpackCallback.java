/*
 * Receives completion, error text, per-file progress, file count and extracted bytes from an
 * archive unpack.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager;

public interface ArchiveUnpackCallback {
    void onSucceed();

    void onError(String error);

    void onProgress(String fileName, int progress);

    void onGetFileNum(int num);

    void onUnpackToByte(String fileName, byte[] bytes);
}
