/*
 * Maps each selectable page-transition style to the BaseTransformer subclass that implements it.
 * getTransformer creates that subclass by reflection through its one-argument ViewPager2
 * constructor. DEFAULT has no class and yields null.
 */
package transform;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import androidx.viewpager2.widget.ViewPager2.PageTransformer;

public enum TransformerType {
    /**
     * NONE still installs a transformer, SlideTransformer, rather than none.
     */
    NONE(SlideTransformer.class),
    DEFAULT(null),
    CURTAIN(CurtainTransformer.class),
    FADE(FadeTransformer.class),
    ZOOM_OUT(ZoomOutTransformer.class);

    private final Class<? extends BaseTransformer> pageTransformerClass;

    TransformerType(Class<? extends BaseTransformer> pageTransformerClass) {
        this.pageTransformerClass = pageTransformerClass;
    }

    public static PageTransformer getTransformer(TransformerType type, ViewPager2 pager) {
        // Checked first because DEFAULT's class is null, and calling getDeclaredConstructor on it
        // would throw NullPointerException.
        if(type == TransformerType.DEFAULT) { // Default transformer
            return null;
        }

        try {
            // Every listed subclass declares a ViewPager2 constructor, which this lookup requires.
            // Reflection failures are printed, and the method then falls through to return null.
            Constructor<? extends PageTransformer> constructor = type.getPageTransformerClass().getDeclaredConstructor(ViewPager2.class);
            return constructor.newInstance(pager);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Class<? extends PageTransformer> getPageTransformerClass() {
        return pageTransformerClass;
    }
}
