/*
 * Holds a PDF encryption dictionary as a pdfbox COSObjectable and reads its Filter name in two
 * places. When variant is 1, the constructor asks pdfbox's SecurityHandlerFactory for a handler
 * matching that name, and failNoHandler reports the same name in an IOException.
 */
package app.pdf;

import com.tom_roush.pdfbox.cos.COSName;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class FilterHandler implements com.tom_roush.pdfbox.pdmodel.common.COSObjectable {
    public final int variant;
    public final com.tom_roush.pdfbox.cos.COSDictionary dictionary;

    public FilterHandler(com.tom_roush.pdfbox.cos.COSDictionary dictionary, int variant) {
        this.variant = variant;
        this.dictionary = dictionary;
        // Other variants only store the fields. With variant 1, a null from the factory lets
        // construction finish. A returned handler has its class instantiated again through the
        // no-argument constructor, and a non-null result ends in ClassCastException, while
        // reflection failures are wrapped in RuntimeException.
        if (variant == 1) {
            // instantiates the handler registered for this filter; any instance is rejected
            Object handler = com.tom_roush.pdfbox.pdmodel.encryption.SecurityHandlerFactory.INSTANCE.newSecurityHandlerForFilter(this.dictionary.getNameAsString(COSName.FILTER));
            Class<?> handlerClass = handler != null ? handler.getClass() : null;
            if (handlerClass != null) {
                try {
                    if (handlerClass.getDeclaredConstructor().newInstance() != null) {
                        throw new ClassCastException();
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * This method always throws, and the message includes the Filter entry of the dictionary.
     */
    public void failNoHandler() throws IOException {
        throw new IOException("No security handler for filter " + this.dictionary.getNameAsString(COSName.FILTER));
    }

    @Override // com.tom_roush.pdfbox.pdmodel.common.COSObjectable
    public final com.tom_roush.pdfbox.cos.COSBase getCOSObject() {
        return dictionary;
    }
}
