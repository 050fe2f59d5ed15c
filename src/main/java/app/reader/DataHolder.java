package app.reader;

import android.graphics.Bitmap;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui4.ActionDispatcher;

/* Left out: imports used only by the library copies left out below.
import app.blocks.Block;
import app.blocks.BlockSource;
import app.chain.Request;
*/
import app.cover.UiRunnable;
import app.dialogs.BackgroundTask;
import app.dialogs.LoadingDialogFragment;
import app.reader.region.TileEntry;
import app.reader.region.TiledDrawable;

/* Left out: imports used only by the library copies left out below.
import asn1.AsnOctetString;
import asn1.AsnPrimitive;
import asn1.AsnSequence;
import asn1.AsnTaggedObject;
*/

/**
 * The meaning of payload depends on kind and on which constructor ran. Each method casts payload
 * to the one type it expects, so a method called on a holder with a different payload throws
 * ClassCastException.
 */
/* The shrinker merged the bases of several unrelated holder kinds into this class; each subclass
 * overrides only the methods of its own kind, and the others refuse. */
public abstract class DataHolder {

   public final int kind;
   public Object payload;

   public DataHolder(int kind, Object payload) {
      this.kind = kind;
      this.payload = payload;
   }

   /* Request-chain and block-store members of library holders merged in here (no app subclass overrides them).
   public boolean accepts(Request tag) { throw new UnsupportedOperationException(); }

   public void handle(Request tag) throws IOException { throw new UnsupportedOperationException(); }

   public Block createEntry(BlockSource xmpp, byte[] id) { throw new UnsupportedOperationException(); }
   */
   public void setState(int state) { throw new UnsupportedOperationException(); }
   public void setParams(Map params) { throw new UnsupportedOperationException(); }
   /* Block-store members (library copy).
   public void writeEntry(Block block, com.google.api.client.util.w_2 os) throws IOException { throw new UnsupportedOperationException(); }
   public int readEntry(Block block) throws IOException { throw new UnsupportedOperationException(); }
   */
   public void execute() throws Exception { throw new UnsupportedOperationException(); }

   public void onReset() { }

   // Exit shared-element callbacks (kind 1: CoverTransitionTask, SharedCoverTransitCallback, TransitionScrollCallback).
   public void reset() { }

   // Work a background holder does before its task runs (app.dialogs.BackgroundTask mode 0).
   public void prepare() throws Exception { throw new UnsupportedOperationException(); }

   public Object create() { throw new UnsupportedOperationException(); }
   public Object transform(Object input) { throw new UnsupportedOperationException(); }

   /**
    * Needs a LinkedList payload, as the kind 6 constructor sets up. A queued item is passed
    * through transform(); when the queue is empty, a fresh one comes from create().
    */
   public Object next() { if (((LinkedList) this.payload).isEmpty()) { return this.create(); } return this.transform(((LinkedList) this.payload).poll()); }

   @Override
   public boolean equals(Object other) {
      switch (kind) {
         case 10: return this == other;
         default: return super.equals(other);
      }
   }

   /**
    * A key not yet present reads as 0, so the first call for a value stores 1.
    */
   public void increment(int value) { ((SparseIntArray)this.payload).put(value, ((SparseIntArray)this.payload).get(value, 0) + 1); }

   public void notifyFailure(Exception e) {
      Fragment fragment = ((LoadingDialogFragment)this.payload);

      // Nothing happens unless payload is non-null and isAdded() is true. Task code 1 marks failure
      // here; notifyComplete posts code 2.
      if (fragment != null && fragment.isAdded()) {
         if (((LoadingDialogFragment)this.payload).getView() != null) {
            ((LoadingDialogFragment)this.payload).getView().post(new BackgroundTask(1, this));
         } else { ((LoadingDialogFragment)this.payload).dismiss(); }
      }
   }

   /* Left out: ASN.1 universal-type checks (BouncyCastle copy); no app subclass uses them.
   public void checkType(AsnPrimitive value) { if (!((Class)this.payload).isInstance(value)) { throw new IllegalStateException("unexpected object: " + value.getClass().getName()); } }

   public AsnPrimitive decode(byte[] data) throws IOException {
      AsnPrimitive obj = AsnPrimitive.fromByteArray(data);
      this.checkType(obj);
      return obj;
   }
   */

   public void notifyComplete() {
      Fragment fragment = ((LoadingDialogFragment)this.payload);

      if (fragment != null && fragment.isAdded()) {
         if (((LoadingDialogFragment)this.payload).getView() != null) {
            ((LoadingDialogFragment)this.payload).getView().post(new BackgroundTask(2, this));
         } else { ((LoadingDialogFragment)this.payload).dismiss(); }
      }
   }

   /* ASN.1 members (BouncyCastle copy).
   public AsnPrimitive readConstructed(AsnSequence data) { throw new IllegalStateException("unexpected implicit constructed encoding"); }

   public AsnPrimitive readPrimitive(AsnOctetString data) { throw new IllegalStateException("unexpected implicit primitive encoding"); }
   */

   /**
    * 128 is the ASN.1 CONTEXT_SPECIFIC tag class bits (0x80). The base object must still be an
    * instance of the Class held in payload.
    */
   /* Left out: ASN.1 member (BouncyCastle copy) and the request chain's write (library copy).
   public AsnPrimitive readContextSpecific(AsnTaggedObject x_asn1_object, boolean explicit) { if (128 != x_asn1_object.tagClass) { throw new IllegalStateException("this method only valid for CONTEXT_SPECIFIC tags"); } AsnPrimitive obj = x_asn1_object.getBaseObject(explicit, this); this.checkType(obj); return obj; }

   // Handles the request here if accepted, otherwise passes it on to the next holder in the chain.
   public void write(Request tag) throws IOException {
      if (this.accepts(tag)) { this.handle(tag); } else {
         ((DataHolder)this.payload).write(tag);
      }
   }
   */

   /**
    * Only a tile in state 1 takes the bitmap and moves to state 2; a result for a tile in any
    * other state is dropped. invalidateSelf runs whenever the tile table exists, even if nothing
    * was stored.
    */
   public void onTileDecoded(Bitmap bitmap, int tileIndex, int level) { if (((ActionDispatcher)this.payload)!= null && ((TiledDrawable)((ActionDispatcher)this.payload).target).tiles != null) { int idx = TiledDrawable.log2(level); TileEntry tile = ((TiledDrawable)((ActionDispatcher)this.payload).target).tiles[idx][tileIndex]; if (tile.state == 1) { tile.bitmap = bitmap; tile.state = 2; if (idx == ((TiledDrawable)((ActionDispatcher)this.payload).target).tiles.length - 1) {
      // The loaded flag makes onLoaded fire at most once, only for the last tile row and never
      // after destroy.
      if (!((TiledDrawable)((ActionDispatcher)this.payload).target).destroyed && !((TiledDrawable)((ActionDispatcher)this.payload).target).loaded) {
         ((TiledDrawable)((ActionDispatcher)this.payload).target).loaded = true;
         if (((TiledDrawable)((ActionDispatcher)this.payload).target).callback != null) { ((TiledDrawable)((ActionDispatcher)this.payload).target).callback.applyDrawable(); }
      }
   } }
   ((TiledDrawable)((ActionDispatcher)this.payload).target).invalidateSelf(); } }

   /**
    * The flag is ignored and payload stays null until assigned.
    */
   public DataHolder(int kind, boolean flag) {
      this.kind = kind;
   }

   public DataHolder(int kind) {
         this.kind = kind;

         // Kind 9 holds a counter starting at 1, kind 6 a queue for next(), and any other kind an
         // insertion-ordered map.
         switch (kind) {
            case 9:
               this.payload = new AtomicInteger(1);
               break;
            case 6:
               this.payload = new LinkedList();
               break;
            default:
               this.payload = new LinkedHashMap();
               break;
         }
      }
   /**
    * Payload is assigned before the thread starts, so the runnable always sees the counting map.
    */
   public DataHolder(Bitmap bitmap) {
      this.kind = 0;
      payload = new SparseIntArray();

      new Thread(new UiRunnable(this, 2, bitmap)).start();
   }

}
