package workers;

import java.util.ArrayList;

import app.model2.HeaderItem;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.ListUpdateTask;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Breadcrumb clicks of the folder tree (kind 6, set by ListUpdateTask opcode 2, whose target is
 * the ComicFolderFragment): the folder of the clicked entry is loaded, the same way navigateUp
 * finds a folder by its path (label) among the known folders or builds a new item for it.
 */
public final class BreadcrumbCallback implements BreadcrumbListener {
    public final int kind;
    public final Object owner;

    public BreadcrumbCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onBreadcrumbClick(BreadcrumbEntry entry) {
        ComicFolderFragment fragment = (ComicFolderFragment) ((ListUpdateTask) owner).target;
        String path = entry.path;
        if (path == null) return;
        // Entry paths end in '/', folder labels do not.
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        HeaderItem root = fragment.rootFolder;
        if (root != null && (path.equals(root.label) || path.equals(root.path))) {
            fragment.loadFolder(root);
            return;
        }
        HeaderItem target = null;
        ArrayList list = fragment.knownFolders;
        for (int i = 0; list != null && i < list.size(); i++) {
            HeaderItem item = (HeaderItem) list.get(i);
            if (path.equals(item.label)) {
                target = item;
                break;
            }
        }
        if (target == null) {
            target = new HeaderItem();
            target.index = -1;
            target.progress = 0;
            target.path = Utils.getFileName(path);
            target.label = path;
        }
        fragment.loadFolder(target);
    }
}
