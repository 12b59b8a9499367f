/*
 * TemplateProcessor subclass whose registerParsers adds nothing, leaving only what the base class
 * sets up.
 */
package unnamed;

import android.content.Context;

public class EmptyConditionRegistry extends TemplateProcessor{

    public EmptyConditionRegistry(Context context) {
        super(context);
    }

    @Override
    protected void registerParsers() {

    }
}
