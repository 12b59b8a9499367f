/*
 * Contract for a gallery prompt: isEligible decides from a context whether it may appear, and show
 * presents it in an activity with arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public interface FeatureGate {

	Companion COMPANION = Companion.INSTANCE;

	boolean isEligible(@NonNull Context context);

	void show(@NonNull AppCompatActivity activity, @NonNull Bundle arguments);

	final class Companion {

		static final Companion INSTANCE = new Companion();

		private Companion() {}
	}
}
