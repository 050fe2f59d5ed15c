package app.bitmap;

/**
 * The size-config strategy's map of pooled bitmaps, grouped per key and kept in least recently
 * used order on a circular list headed by head. Nothing is put into it yet, so it stays empty.
 */
public final class GroupedLinkedMap {
    public final LinkedEntry head = new LinkedEntry(null);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        for (LinkedEntry current = head.next; current != head; current = current.next) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.value).append("}, ");
        }
        if (hadAtLeastOneItem) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }
}
