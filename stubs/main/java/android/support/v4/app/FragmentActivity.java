// Stand-in for the old support library's android.support.v4.app.FragmentActivity (com.android.support,
// not served by Maven Central). Glide 3 names it in RequestManagerRetriever's overloads and
// instanceof checks; the app's activities are androidx ones, so Glide never takes the support path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
