/*
 * Builds a vector drawable from a Base64 string holding compiled binary XML. It wraps the bytes in
 * a hidden platform XmlBlock by reflection, moves its parser to the root element, and hands the
 * parser to VectorDrawableCompat. Any failure along the way is printed and returns null.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Xml;

import java.lang.reflect.Constructor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VectorDrawableLoader {

    // Parses a base64-encoded compiled XML vector through the hidden XmlBlock class.
    public static Drawable loadVectorDrawable(Resources resources, String vectorStr) {
        try {
            // DEFAULT decoding accepts line breaks in the input, and malformed Base64 throws
            // IllegalArgumentException, which is caught below.
            byte [] buffer = Base64.decode(vectorStr, Base64.DEFAULT);

            Class<?> clazz = Class.forName("android.content.res.XmlBlock");
            Constructor<?> cons = clazz.getDeclaredConstructor(new Class[]{buffer.getClass()});
            // The constructor is not public, so access must be forced before newInstance.
            cons.setAccessible(true);
            Object instance = cons.newInstance(buffer);

            XmlResourceParser parser = (XmlResourceParser) clazz.getDeclaredMethod("newParser").invoke(instance);


            // The attribute set reads from the same parser, so it reflects whatever element the
            // parser is positioned on.
            AttributeSet attributeSet = Xml.asAttributeSet(parser);

            int type;
            // Skips the document start and any whitespace or processing events until the first
            // element or the end of input.
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            // A null theme means theme attributes in the XML are not resolved.
            return VectorDrawableCompat.createFromXmlInner(resources,
                    parser, attributeSet, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
