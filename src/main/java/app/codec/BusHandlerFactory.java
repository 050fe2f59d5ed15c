/*
 * Builds message-bus subscriptions. createSubscriber makes one TaggedWorker context.
 * createHandlerInvocation instantiates the metadata's invocation class by reflection and wraps it
 * for synchronized or asynchronous use. The subscriber then wraps a default dispatcher in envelope
 * and filter layers as the metadata asks. The class also supplies small fixed behaviors for other
 * interfaces, among them padding that appends a 0x80 marker plus zeros and reads it back, a no-op
 * logger and a packet signature check.
 */
package app.codec;

import android.graphics.Canvas;
import android.view.View;

import app.buffer.BufferException;
import app.busmeta.HandlerMetadata;
import app.busmeta.InvocationMode;
import app.collections.WeakSet;
import app.dispatch.AsyncInvocation;
import app.dispatch.DefaultDispatcher;
import app.dispatch.EnvelopedDispatcher;
import app.dispatch.FilteredDispatcher;
import app.dispatch.HandlerInvocation;
import app.dispatch.MessageDispatcher;
import app.dispatch.SynchronizedInvocation;
import app.engine.BusException;
import app.files.FileEventListener;
import app.log.Logger;
import app.log.LoggerFactory;
import app.lognop.NopLogger;
import app.packet.PacketData;
import app.packetdata.EncryptedPacketData;
import app.packetdata.TransformHeader;
import app.padding.BlockPadding;
import app.prefs.ActivityLauncher;
import app.reader.DataHolder;
import app.reader.util.ResourceScope;
import app.reader.util.TaggedWorker;
import app.render.CanvasRenderer;
import app.tasks.Task;
import app.tasks.TaskExecutor;
import app.text.PrecomputedSequence;
import app.transport.PacketReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.WeakHashMap;

public class BusHandlerFactory implements ScrollDeltaCalculator, BlockPadding, CanvasRenderer, FileEventListener, TaskExecutor,
        PacketReader, LoggerFactory {
    public static BusHandlerFactory instance;

    public BusHandlerFactory(View view) {
    }

    /**
     * Create the handler invocation to be used for this subscription context.
     */
    public static HandlerInvocation createHandlerInvocation(TaggedWorker context) throws BusException {
        HandlerMetadata handlerInfo = (HandlerMetadata) context.primary;
        Class<?> handlerClass = handlerInfo.invocationClass;

        // if inner class but not static
        if (handlerClass.isMemberClass() && !Modifier.isStatic(handlerClass.getModifiers())) {
            // A non-static member class's constructor takes the enclosing instance as a hidden
            // first parameter, so the TaggedWorker-only constructor lookup below could never match
            // it.
            throw new BusException("The handler invocation must be top level class or nested STATIC inner class");
        }

// find the Constructor with proper signature
        HandlerInvocation handlerInvocation;
        try {
            Constructor<?> c = handlerClass.getConstructor(TaggedWorker.class);

// create the handler instance
            handlerInvocation = (HandlerInvocation) c.newInstance(context);
        } catch (NoSuchMethodException e) {
            throw new BusException(new StringBuilder().append("The provided handler invocation did not specify the necessary constructor ").append(handlerClass.getSimpleName()).append("(SubscriptionContext);").toString(), e);
        } catch (Exception e) {
            // Any other failure, including an exception thrown by the constructor or a result that
            // is not a HandlerInvocation, is wrapped with the class name.
            throw new BusException(new StringBuilder().append("Could not instantiate the provided handler invocation ").append(handlerClass.getSimpleName()).toString(), e);
        }

        // Synchronization is layered first, so with both flags set the asynchronous wrapper
        // encloses the synchronized one.
        if (handlerInfo.synchronizedAccess) {
            // The new invocation must also be a DataHolder; this cast sits outside the try, so a
            // mismatch leaves this method as a ClassCastException.
            SynchronizedInvocation synchronizedInvocation = new SynchronizedInvocation(7, (TaggedWorker) ((DataHolder) handlerInvocation).payload);
            synchronizedInvocation.delegate = handlerInvocation;
            handlerInvocation = synchronizedInvocation;
        }

        if (handlerInfo.invocationMode.equals(InvocationMode.Asynchronously)) {
            return new AsyncInvocation(handlerInvocation);
        }

        return handlerInvocation;
    }

    /**
     * Create a new subscription for this handler descriptor.
     *
     * @return a new subscription for this handler
     */
    public static ResourceScope createSubscriber(ActivityLauncher target, HandlerMetadata s) throws BusException {
        try {
            Collection<Throwable> errors = (Collection<Throwable>) target.getProperty("bus.handlers.error");

            TaggedWorker invocationContext = new TaggedWorker(target, s, errors, 0);

            HandlerInvocation handler = createHandlerInvocation(invocationContext);
            MessageDispatcher subscriber = new DefaultDispatcher(invocationContext, handler);

            // Layers wrap inside out, so with both flags the result is
            // FilteredDispatcher(EnvelopedDispatcher(DefaultDispatcher)).
            if (s.enveloped) {
                subscriber = new EnvelopedDispatcher(subscriber);
            }
            // Filtering applies when any filter exists or the condition has non-whitespace text;
            // no filters with a condition of three spaces trims to length 0 and skips it.
            boolean isFiltered = s.filters.length > 0 || s.condition != null && s.condition.trim().length() > 0;
            if (isFiltered) {
                subscriber = new FilteredDispatcher(subscriber);
            }

            WeakSet buffer = new WeakSet(new WeakHashMap());
            return new ResourceScope(invocationContext, subscriber, buffer);
        } catch (Exception e) {
            throw new BusException(1, e);
        }
    }

    @Override
    public void execute(Task task) {
        task.run();
    }

    @Override
    public Logger getLogger(String key) {
        return NopLogger.INSTANCE;
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean canHandle(byte[] data) {
        // The length test comes first, so arrays shorter than four bytes return false without
        // indexing out of range.
        return (data.length >= 4 && data[0] == -3 && data[1] == 83 && data[2] == 77
                && data[3] == 66);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean render(Canvas canvas) {
        return true;
    }

    @Override
    public int padCount(byte[] data) throws org.bouncycastle.crypto.InvalidCipherTextException {
        // position ends at the index of the 0x80 byte that has only zero bytes after it, or stays
        // -1 when there is none.
        int position = -1;
        int stillZero = -1;
        int index = data.length;

        // No early exit: every byte is visited from last to first, using masks instead of
        // branches.
        while (--index >= 0)
        {
            int next = data[index] & 255;
            // -1 only for 0x80: 128 ^ 128 is 0, and 0 - 1 shifted right by 31 is -1; any other
            // byte gives 0.
            int match = (next ^ 128) - 1 >> 31;
            // With match and stillZero both -1, XORing in index ^ position sets position to index;
            // otherwise position is XORed with 0 and stays.
            position ^= match & stillZero & (index ^ position);
            // -1 only for a zero byte; it is updated after position, so the marker itself ends the
            // zero run and freezes position.
            stillZero &= next - 1 >> 31;
        }

        if ( position < 0 )
        {
            throw new org.bouncycastle.crypto.InvalidCipherTextException( "pad block corrupted" );
        }
        else
        {
            // For an 8-byte block ending 80 00 00, position is 5 and 3 is returned, counting the
            // marker.
            return data.length - position;
        }
    }

    @Override
    public void onCompressedArchive() {

    }

    @Override
    public void onEvent(int state, Object object) {
    }

    public boolean isCustomSequence(CharSequence sequence) {
        return sequence instanceof PrecomputedSequence;
    }

    @Override
    public void init(SecureRandom random)
    {
    }

    @Override
    public int addPadding(int offset, byte[] block) {
        int added = block.length - offset;
        block[offset] = -128;

        // Offset 5 in an 8-byte block writes 80 00 00 and returns 3, which padCount reads back; an
        // offset not below block.length makes the marker write throw.
        while (true)
        {
            ++offset;
            if (offset >= block.length)
            {
                break;
            }

            block[offset] = 0;
        }

        return added;
    }

    @Override
    public PacketData read(byte[] data) throws BufferException {
        TransformHeader encryptionData = new TransformHeader();
        return new EncryptedPacketData(encryptionData, data);
    }

    public BusHandlerFactory() {
    }
}
