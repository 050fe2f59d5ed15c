package app.service;

/**
 * What a broadcast to the file manager (action br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER,
 * extra "FileManagerService") asks of it: reload the provider root, bring an item into view for a
 * shared-element return, or refresh one item's thumbnail.
 */
public enum FileManagerAction {
    RELOAD_ROOT,
    SHOW_ITEM,
    UPDATE_THUMBNAIL
}
