package app.reader.input;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
/* Left out: imports used only by the library copies left out below.
import androidx.lifecycle.v_2;
*/

import app.accessibility.HostDelegate;
/* Left out: imports used only by the library copies left out below.
import app.codec.AccountUtil;
import app.crypto.AsymmetricKeyParams;
import asymmetric.DsaParameters;
import asymmetric.DsaPrivateKeyParams;
import asymmetric.DsaPublicKeyParams;
import asymmetric.ParamsWithRandom;
import callbacks.CallbackRef;
import app.files.ComicFiles;
import comic.ComicParserFactory;
import drbg.Drbg;
import drbg.DrbgUtils;
import drbg.HashDrbg;
import dsa.KCalculator;
import dsa.RandomKCalculator;
import handles.CacheListener;
import handles.HandleCreator;
import handles.HandleInterface;
import handles.NullHandle;
*/
import com.bumptech.glide.Glide;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
/* Left out: imports used only by the library copies left out below.
import inflate.InflateCallback;
import inflate.InflateRequest;
import inflate.InflateWorker;
import app.input.InputContentInfoInterface;
import random.DrbgFactory;
import random.EntropySupplier;
import app.reader.BackgroundTask;
import app.library.AppStateHolder;
*/
import app.metadata.toc.ReaderKeyFrameLayout;
import android.widget.Spinner;

import br.com.telbetix.kuro_reader_pro.open.R;

/* Left out: imports used only by the library copies left out below.
import com.bumptech.glide.DrawableTypeRequest;
*/
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
/* Left out: imports used only by the library copies left out below.
import com.google.api.client.util.e_2;
*/

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA512Digest;
/* Left out: imports used only by the library copies left out below.
import org.bouncycastle.crypto.p_2;
*/
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * One object with many roles. kind selects the role, and host, view and overlay hold different
 * types in each role. Every method casts them to the types its role expects, so a method called
 * from another role fails with ClassCastException.
 */
// The app builds kind 0 (the Drive sync overlay window: show/dismissOverlay) and kind 8 (async
// inflation). The library code the shrinker merged into this class (Hash DRBG, DSA signer, crypto
// object, lifecycle dispatcher, handle cache, InputContentInfo, ArrayValueMap) is left out below.
public final class DriveSyncFragmentHelper
{
    public Object host;
    public Object view;
    public Object overlay;
    // Selects which role this instance plays and how the fields are interpreted
    public final int kind;

    /**
     * kind 11 holds an AppStateHolder with a fresh HandleCreator. Any other kind gets a
     * RandomKCalculator in host, which the DSA methods read.
     */
    /* Left out: kinds 11 and the DSA signer (host = RandomKCalculator) are library copies nothing in the app builds (see the class note).
    public DriveSyncFragmentHelper( int kind )
    {
        this.kind = kind;
        switch( kind )
        {
            case 11:
            {
                HandleCreator creator = new HandleCreator();
                AppStateHolder holder = new AppStateHolder();
                holder.creator = creator;
                host = holder;
                return;
            }
            default: host = new RandomKCalculator();
        }
    }
    */

    public DriveSyncFragmentHelper( int kind, boolean bool )
    {
        this.kind = kind;
    }

    /**
     * kind 4 holds exactly one of Signature, Cipher or Mac. The slot that is filled tells which,
     * and the other two are null.
     */
    /* Left out: kind 4 (a Signature/Cipher/Mac holder: the biometric library's CryptoObject) is a library copy nothing in the app builds.
    public DriveSyncFragmentHelper( Signature signature )
    {
        kind = 4;
        host = signature;
        view = null;
        overlay = null;
    }

    public DriveSyncFragmentHelper( Cipher cipher )
    {
        kind = 4;
        host = null;
        view = cipher;
        overlay = null;
    }

    public DriveSyncFragmentHelper( Mac mac )
    {
        kind = 4;
        host = null;
        view = null;
        overlay = mac;
    }
    */

    /**
     * kind 1 is the lifecycle role. new Handler() binds to the calling thread's Looper, so
     * construct this on a thread that has one.
     */
    /* Left out: kind 1 (a service lifecycle dispatcher: lifecycle's ServiceLifecycleDispatcher) is a library copy nothing in the app builds.
    public DriveSyncFragmentHelper( v_2 owner )
    {
        kind = 1;
        host = new LifecycleRegistry( owner );
        view = new Handler();
    }
    */

    /**
     * kind 8 is the async-inflate role. The Handler dispatches to a CallbackRef that points back
     * here, and overlay is the shared InflateWorker.
     */
    /* Left out: kind 8 copied AsyncLayoutInflater's own worker; it now wraps the library's public AsyncLayoutInflater (below).
    public DriveSyncFragmentHelper( Context context )
    {
        kind = 8;
        CallbackRef callback = new CallbackRef( 3, this );
        host = new ContextInflater( context );
        view = new Handler( callback );
        overlay = InflateWorker.INSTANCE;
    }
    */
    /** kind 8 is the async-inflate role: host is the library's AsyncLayoutInflater. */
    public DriveSyncFragmentHelper( Context context )
    {
        kind = 8;
        host = new AsyncLayoutInflater( context );
    }

    /**
     * kind 2: host and view each get their own result of the same static call, and overlay keeps
     * the given factory.
     */
    /* Left out: kind 2 (google-http-client's ArrayValueMap) is a library copy nothing in the app builds.
    public DriveSyncFragmentHelper( com.google.api.client.util.t_2 factory )
    {
        kind = 2;
        host = com.google.api.client.util.d_2.b();
        view = com.google.api.client.util.d_2.b();
        overlay = factory;
    }
    */

    public DriveSyncFragmentHelper( Object host, Object view, Object overlay, int kind )
    {
        this.kind = kind;
        this.host = host;
        this.view = view;
        this.overlay = overlay;
    }

    public DriveSyncFragmentHelper( int kind, Object host )
    {
        this.kind = kind;
        this.host = host;
    }

    /**
     * kind 10 is the sample table: view holds sorted positions and host holds periods.
     */
    @Override public String toString()
    {
        switch( kind )
        {
            case 10: return "pos =" + java.util.Arrays.toString( (double[]) view ) + " period=" + java.util.Arrays.toString( (float[]) host );
            default: return super.toString();
        }
    }

    /**
     * Turns a hash into an integer whose bit length does not exceed n. A 160-bit n with a 32-byte
     * message keeps the first 20 bytes. Whole bytes only, so a 161-bit n also keeps 20 bytes. When
     * n is at least as long as the message, the whole message is used.
     */
    public static BigInteger truncateToBits( BigInteger bigInt, byte[] message )
    {
        final int nBitLength = bigInt.bitLength();
        if( nBitLength >= message.length * 8 )
            return new BigInteger( 1, message );
        else
        {
            final byte[] newMessage = new byte[ nBitLength / 8 ];
            System.arraycopy( message, 0, newMessage, 0, newMessage.length );
            return new BigInteger( 1, newMessage );
        }
    }

    /* Library copies (InputContentInfo, Hash DRBG, handle cache, DSA signer) nothing in the app builds.
    @Override public ClipDescription getDescription() { return (ClipDescription) view; }
    */

    /**
     * Instantiates Hash_DRBG at 256-bit strength. V = derive(entropy || view bytes || overlay
     * bytes, seedlen), C = derive(0x00 || V, seedlen).
     */
    /* Left out: hash DRBG instantiation (BouncyCastle copy).
    @Override public Drbg create( EntropySupplier byteEntropySource )
    {
        Object prefix = HashDrbg.PREFIX;
        SHA512Digest digest = (SHA512Digest) host;
        byte[] key = (byte[]) overlay;
        byte[] ec = (byte[]) view;
        HashDrbg rng = new HashDrbg();
        final int securityStrengthBits = 256;
        // The digest name must be in MAX_SECURITY_STRENGTHS. A missing entry makes the unboxing
        // throw NullPointerException.
        if( securityStrengthBits > ( (Integer) DrbgUtils.MAX_SECURITY_STRENGTHS.get( digest.getAlgorithmName() ) ).intValue() )
            throw new IllegalArgumentException( "Requested security strength is not supported by the derivation function" );
        // The source must declare at least 256 bits here and actually return at least (256 + 7) /
        // 8 = 32 bytes below.
        if( byteEntropySource.entropySize() < securityStrengthBits )
            throw new IllegalArgumentException( "Not enough entropy for security strength required" );
        rng.digest = digest;
        rng.entropySource = byteEntropySource;
        rng.securityStrength = securityStrengthBits;
        // SEED_LENGTHS must also contain the digest name, or unboxing throws NullPointerException.
        int outlen = (Integer) HashDrbg.SEED_LENGTHS.get( digest.getAlgorithmName() );
        rng.seedLength = outlen;

        byte[] truncEntropy = byteEntropySource.getEntropy();
        int fullSize = truncEntropy.length;
        if( fullSize < ( securityStrengthBits + 7 ) / 8 )
            throw new IllegalStateException( "Insufficient entropy provided by entropy source" );
        // Concatenation order is part of the seed. Reordering the parts yields a different V.
        byte[] tmp = Arrays.concatenate( truncEntropy, ec, key );
        tmp = DrbgUtils.derive( digest, tmp, outlen );
        rng.value = tmp;
        // the first byte stays zero: C = derive(0x00 || V)
        byte[] C = new byte[ 1 + tmp.length ];
        System.arraycopy( tmp, 0, C, 1, tmp.length );
        tmp = DrbgUtils.derive( digest, C, outlen );
        rng.constant = tmp;
        // The counter starts at 1 after instantiation, as Hash_DRBG requires.
        rng.reseedCounter = 1L;
        return rng;
    }
    */

    /* InputContentInfo members (core library copy).
    @Override public Object getInfo() { return null; }

    @Override public Uri getContentUri() { return (Uri) host; }
    */
    /**
     * strongRef always yields NullHandle. Otherwise one HostDelegate per useAuth value is created
     * on first use and cached in view or overlay, so later calls return the same one.
     */
    /* Left out: handle cache (library copy).
    @Override public HandleInterface getOrCreate( boolean strongRef, boolean useAuth )
    {
        AppStateHolder self = (AppStateHolder) host;
        if( strongRef ) return NullHandle.INSTANCE;
        if( useAuth )
        {
            if( (HostDelegate) view == null )
                view = new HostDelegate( self.getOrCreate( false, true ) );
            return (HostDelegate) view;
        }
        if( (HostDelegate) overlay == null )
            overlay = new HostDelegate( self.getOrCreate( false, false ) );
        return (HostDelegate) overlay;
    }
    */


    /* InputContentInfo member (core library copy).
    @Override public void requestPermission() {}
    */

    // ------------ DSA --------------

    /* Left out: DSA signer (BouncyCastle copy).
    @Override public BigInteger[] g( byte[] message )
    {
        final DsaParameters ecParams = (DsaParameters) ( (AsymmetricKeyParams) view ).parameters;
        BigInteger n = ecParams.order;
        BigInteger e = truncateToBits( n, message );
        BigInteger d = ( (DsaPrivateKeyParams) (AsymmetricKeyParams) view ).privateValue;

        KCalculator kCalculator = (KCalculator) host;
        // Deterministic calculators derive k from n, d and the message. Others draw from the
        // random stored in overlay by init.
        if( kCalculator.isDeterministic() )
            kCalculator.initDeterministic( n, d, message );
        else
            kCalculator.initRandom( n, (SecureRandom) overlay );

        BigInteger k = kCalculator.nextK();
        BigInteger generator = ecParams.generator;
        SecureRandom random = (SecureRandom) overlay;
        // overlay is null after verification-mode init or deterministic signing. o_2.b() then
        // supplies the random used for blinding.
        if( random == null )
            random = org.bouncycastle.crypto.CryptoServicesRegistrar.b();
        else
        {
            ThreadLocal registryRandom = org.bouncycastle.crypto.CryptoServicesRegistrar.a;
        }
        // k is blinded with a random multiple of n before exponentiation
        BigInteger r = generator.modPow( k.add( BigIntegers.createRandomBigInteger( 7, random ).add( BigInteger.valueOf( 128L ) ).multiply( n ) ), ecParams.modulus ).mod( n );
        // modOddInverse needs an odd n. DSA orders are prime, so this holds.
        BigInteger s = BigIntegers.modOddInverse( n, k ).multiply( e.add( d.multiply( r ) ) ).mod( n );

        return new BigInteger[]{ r, s };
    }

    @Override public String getAlgorithm() { return "HASH-DRBG-" + ComicParserFactory.getDigestName( (SHA512Digest) host ); }

    @Override public BigInteger getOrder() { return ( (DsaParameters) ( (AsymmetricKeyParams) view ).parameters ).order; }

    @Override public Uri getLinkUri() { return (Uri) overlay; }

    @Override public boolean i( BigInteger r, BigInteger s, byte[] message )
    {
        final DsaParameters ecParams = (DsaParameters) ( (AsymmetricKeyParams) view ).parameters;
        BigInteger n = ecParams.order;
        BigInteger e = truncateToBits( n, message );
        BigInteger zero = BigInteger.valueOf( 0L );
        // Rejects r or s outside 0 < x < n before any inversion.
        if( zero.compareTo( r ) >= 0 || n.compareTo( r ) <= 0 )
            return false;
        if( zero.compareTo( s ) >= 0 || n.compareTo( s ) <= 0 )
            return false;
        // The variable-time inverse is used because s and the message are public during
        // verification.
        BigInteger w = BigIntegers.modOddInverseVar( n, s );
        BigInteger u1 = e.multiply( w ).mod( n );
        BigInteger u2 = r.multiply( w ).mod( n );
        BigInteger modulus = ecParams.modulus;
        // Accepts when ((g^u1 * y^u2) mod p) mod n equals r.
        BigInteger v = ecParams.generator.modPow( u1, modulus ).multiply( ( (DsaPublicKeyParams) (AsymmetricKeyParams) view ).publicValue.modPow( u2, modulus ) ).mod( modulus ).mod( n );
        return v.equals( r );
    }
    */

    /**
     * Signing takes a private key, optionally wrapped with a SecureRandom. Verification takes a
     * public key. Other parameter types fail the cast.
     */
    /* Left out: DSA signer init (BouncyCastle copy).
    @Override public void init( boolean forSigning, CipherParameters param )
    {
        SecureRandom providedRandom = null;
        if( forSigning )
        {
            if( param instanceof ParamsWithRandom )
            {
                ParamsWithRandom rParam = (ParamsWithRandom) param;
                this.view = (DsaPrivateKeyParams) rParam.parameters;
                providedRandom = rParam.random;
            }
            else
                this.view = (DsaPrivateKeyParams) param;
        }
        else
            this.view = (DsaPublicKeyParams) param;
        com.google.android.gms.internal.auth.p_2.k( ( (DsaParameters) ( (AsymmetricKeyParams) view ).parameters ).modulus );
        ( (org.bouncycastle.crypto.l_2) org.bouncycastle.crypto.CryptoServicesRegistrar.e.get() ).getClass();
        // overlay keeps a random only for non-deterministic signing: the supplied one, else
        // o_2.b(). Otherwise it is null.
        overlay = forSigning && !( (KCalculator) host ).isDeterministic() ?
                  providedRandom != null ?
                  providedRandom :
                  org.bouncycastle.crypto.CryptoServicesRegistrar.b() :
                  null;
    }
    */

    /**
     * kind 10. view and host must be non-null arrays of equal length, with view sorted ascending.
     * binarySearch returns -(insertion point) - 1 when pos is absent. For example, view [1.0, 3.0]
     * with pos 2.0 gives -2, so index is 1.
     */
    public void insertSample( double pos, float period )
    {
        int newlen = ( (float[]) host ).length + 1;
        int index = java.util.Arrays.binarySearch( (double[]) view, pos );
        if( index < 0 )
            index = -index - 1;

        // Grows view by one slot. The arraycopy below shifts view from index one place right, and
        // System.arraycopy handles the overlapping ranges.
        view = java.util.Arrays.copyOf( (double[]) view, newlen );
        host = java.util.Arrays.copyOf( (float[]) host, newlen );
        overlay = new double[ newlen ];
        System.arraycopy( view, index, view, index + 1, newlen - index - 1 );
        System.arraycopy( host, index, host, index + 1, newlen - index - 1 );
        ( (double[]) view )[ index ] = pos;
        ( (float[]) host )[ index ] = period;
    }

    /**
     * Removes drive_sync_fragment and ignores any failure. The window is removed only while view
     * is non-null and still has a parent.
     */
    public void dismissOverlay()
    {
        FragmentActivity act = (FragmentActivity) host;
        try
        {
            Fragment fragment = act.getSupportFragmentManager().findFragmentById( R.id.drive_sync_fragment );
            androidx.fragment.app.FragmentTransaction fragmentTransaction = act.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove( fragment );
            fragmentTransaction.commit();
        }
        catch( Exception ignored ) {}

        if( (ViewGroup) view == null || ( (ViewGroup) view ).getParent() == null ) return;
        ( (WindowManager) act.getSystemService( Context.WINDOW_SERVICE ) ).removeView( (ReaderKeyFrameLayout) overlay );
    }

    /**
     * Reuses a pooled InflateRequest when one is free. An interrupt while enqueueing is rethrown
     * as RuntimeException.
     */
    /* Left out: the AsyncLayoutInflater worker queue this copied; replaced below by the library's public inflate.
    public void inflateAsync( int resid, FrameLayout parent, InflateCallback callback )
    {
        InflateWorker p = (InflateWorker) this.overlay;
        InflateRequest request = (InflateRequest) p.requestPool.acquire();
        if( request == null )
            request = new InflateRequest();
        request.inflater = this;
        request.resId = resid;
        request.parent = parent;
        request.callback = callback;
        try
        {
            p.queue.put( request );
        }
        catch( InterruptedException e )
        {
            throw new RuntimeException( "Failed to enqueue async inflate request", e );
        }
    }
    */
    /** Inflates resid off the UI thread; the callback receives the view on the UI thread. */
    public void inflateAsync( int resid, FrameLayout parent, AsyncLayoutInflater.OnInflateFinishedListener callback )
    {
        ( (AsyncLayoutInflater) host ).inflate( resid, parent, callback );
    }

    /* Left out: service lifecycle dispatch (lifecycle library copy).
    public void observeLifecycle( Lifecycle.Event event )
    {
        BackgroundTask lastListener = (BackgroundTask) this.overlay;
        // Runs the previous task now, before it is replaced. Otherwise the new task, posted at the
        // front of the queue, would run ahead of that pending event.
        if( lastListener != null )
            lastListener.run();
        BackgroundTask task = new BackgroundTask( (LifecycleRegistry) host, event );
        this.overlay = task;
        ( (Handler) view ).postAtFrontOfQueue( task );
    }
    */

    /* Left out: google-http-client ArrayValueMap members (library copy).
    public void addFieldValue( Field field, Class type, Serializable value )
    {
        com.google.api.client.util.d_2 lValue = (com.google.api.client.util.d_2) view;
        e_2 sValue = (e_2) lValue.get( field );
        // A field's entry is created on its first value and reused for later values. type is
        // compared by identity with the entry below.
        if( sValue == null )
        {
            sValue = new e_2( type );
            lValue.put( field, sValue );
        }
        ComicFiles.checkArgument( type == sValue.a );
        sValue.b.add( value );
    }
    */

    /**
     * Writes everything collected into overlay. Entries from host are put into it as a Map, and
     * entries from view are applied per Field. Each list is converted to an array first.
     */
    /* Left out: google-http-client ArrayValueMap members (library copy).
    public void copyToDestination()
    {
        Object destination = this.overlay;
        com.google.api.client.util.d_2 lValue = (com.google.api.client.util.d_2) host;
        lValue.getClass();
        Iterator keyIterator;
        for( keyIterator = new com.google.api.client.util.c_2( lValue, 0 ).iterator(); keyIterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) ( (com.google.api.client.util.b_2) keyIterator ).next();
            ( (Map) destination ).put( entry.getKey(), ComicFiles.toArray( ( (e_2) entry.getValue() ).b, ( (e_2) entry.getValue() ).a ) );
        }
        com.google.api.client.util.d_2 sValue = (com.google.api.client.util.d_2) view;
        sValue.getClass();
        Iterator fieldIterator;
        for( fieldIterator = new com.google.api.client.util.c_2( sValue, 0 ).iterator(); fieldIterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) ( (com.google.api.client.util.b_2) fieldIterator ).next();
            com.google.api.client.util.p_2.d( (Field) entry.getKey(), destination, ComicFiles.toArray( ( (e_2) entry.getValue() ).b, ( (e_2) entry.getValue() ).a ) );
        }
    }
    */

    /**
     * Rebuilds the overlay window on each call. An attached one is dismissed first, so windows do
     * not stack.
     */
    public void show()
    {
        FragmentActivity activity = (FragmentActivity) host;
        if( (ViewGroup) view != null && ( (ViewGroup) view ).getParent() != null )
            dismissOverlay();
        // Returns early only when the activity is both finishing and destroyed.
        if( activity.isFinishing() && activity.isDestroyed() )
            return;

        // The full-screen ReaderKeyFrameLayout is the window root. Touching it dismisses the
        // overlay.
        overlay = new ReaderKeyFrameLayout( this, activity, 2 );
        ( (ReaderKeyFrameLayout) overlay ).setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
        ( (ReaderKeyFrameLayout) overlay ).setOnTouchListener( new TouchListener( this, 0 ) );

        LayoutInflater layoutInflater = LayoutInflater.from( (Context) host );
        // With a non-null root, inflate attaches the layout to overlay and returns that root, so
        // view ends up referring to overlay.
        view = (ViewGroup) layoutInflater.inflate( R.layout.fragment_drive_sync, (ReaderKeyFrameLayout) overlay );
        ( (ViewGroup) view ).setOnTouchListener( new TouchListener( this, 1 ) );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            Spinner intervalSelection = (Spinner) ( (ViewGroup) view ).findViewById( R.id.sync_app_interval_selection );
            if( intervalSelection != null ) intervalSelection.setEnabled( false );
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.setTitle( DriveSyncFragmentHelper.class.getSimpleName() );
        params.packageName = activity.getPackageName();


        // Attached dialog window. NOT_TOUCH_MODAL passes touches outside it to windows behind, and
        // WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Tooltip_Animation;

        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // A failed addView is ignored, and the account views below are still filled in.
        try { ( (WindowManager) activity.getSystemService( Context.WINDOW_SERVICE ) ).addView( (ReaderKeyFrameLayout) overlay, params ); }
        catch( Exception ignored ) {}

        // With no signed-in account, the image, name and email keep their layout defaults.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( activity );
        ImageView userImage = (ImageView) ( (ViewGroup) view ).findViewById( R.id.user_image );
        TextView userName = (TextView) ( (ViewGroup) view ).findViewById( R.id.user_name );
        TextView userEmail = (TextView) ( (ViewGroup) view ).findViewById( R.id.user_email );

        userImage.setClipToOutline( true );
        if( account != null )
        {
            Uri photoUri = account.getPhotoUrl();
            if( photoUri != null )
            {
                Glide.with( activity ).load( photoUri ).into( userImage );
            }
            userName.setText( account.getDisplayName() );
            userEmail.setText( account.getEmail() );
        }

        ( (ViewGroup) view ).findViewById( R.id.settings_button ).setOnClickListener( new ClickListener( this, 0 ) );
        ( (ViewGroup) view ).findViewById( R.id.force_sync_button ).setOnClickListener( new ClickListener( this, 1 ) );
    }
}
