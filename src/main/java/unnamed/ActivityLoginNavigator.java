/*
 * Ends the hosting activity with an OK result (-1 is Activity.RESULT_OK) whose intent carries a
 * setup flow under "arg_setup_flow_type", so the screen that started it receives the choice in its
 * result callback.
 */
package unnamed;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.velvitra.stash.account.SetupFlow;

import java.io.Serializable;

public final class ActivityLoginNavigator implements LoginContract.Navigator {

    private final AppCompatActivity activity;

    public ActivityLoginNavigator(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void navigate(@NonNull SetupFlow type) {
        AppCompatActivity target = this.activity;
        Intent intent = new Intent();
        intent.putExtra("arg_setup_flow_type", (Serializable) SetupFlow.LOGIN);
        // setResult has to run before finish, because the result is delivered when the activity
        // finishes.
        target.setResult(-1, intent);
        this.activity.finish();
    }
}
