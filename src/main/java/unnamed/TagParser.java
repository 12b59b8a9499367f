/*
 * Base for tag handlers: parse returns the replacement text for one template tag, given the
 * application context and an optional data bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class TagParser {
    public abstract String parse(Context context, @Nullable Bundle bundle);
}
