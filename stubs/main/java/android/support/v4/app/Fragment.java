// Stand-in for the old support library's android.support.v4.app.Fragment (com.android.support,
// not served by Maven Central). Glide 3 names it in RequestManagerRetriever's overloads and
// instanceof checks; the app passes only androidx types, so Glide never takes the support path.
package android.support.v4.app;

public class Fragment {
}
