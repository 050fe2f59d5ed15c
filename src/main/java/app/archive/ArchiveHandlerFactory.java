/*
 * Holds one ArchiveHandler chosen by an integer format code and answers, per format, whether
 * archive bytes should be cached. The constructor picks the handler once. getArchive and
 * usesByteCache later switch on the same stored code and cast the handler back to the class it was
 * built as.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;

public final class ArchiveHandlerFactory extends BaseArchive {

    public final int format;
    public final ArchiveHandler handler;

    public ArchiveHandlerFactory(int format) {
        this.format = format;
        // Format 1 builds a CBRFile, 2 a CBTFile and 3 a CBZFile. Format 0 and any unknown code
        // fall through to CB7File, which is why getArchive's 0 and default branches both cast to
        // CB7File.
        switch (format) {
            case 1:
                this.handler = new CBRFile();
                return;
            case 2:
                this.handler = new CBTFile();
                return;
            case 3:
                this.handler = new CBZFile();
                return;
            default:
                this.handler = new CB7File();
                return;
        }
    }

    @Override
    public final ArchiveHandler getArchive() {
        switch (this.format) {
            case 0:
                return (CB7File) this.handler;
            case 1:
                return (CBRFile) this.handler;
            case 2:
                return (CBTFile) this.handler;
            case 3:
                return (CBZFile) this.handler;
            default:
                return (CB7File) this.handler;
        }
    }

    @Override
    public final boolean usesByteCache() {
        switch (this.format) {
            case 0:
                return true;
            case 1:
                // A RAR handler that reports a solid archive turns caching off. Otherwise format 1
                // caches, like 0, 3 and any unknown code.
                return !((CBRFile) this.handler).isSolid();
            case 2:
                return false;
            default:
                return true;
        }
    }
}
