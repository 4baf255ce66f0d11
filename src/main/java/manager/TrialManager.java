/*
 * Holds one shared instance whose onTrialExpired shows the notice and then hooks the application's
 * activity lifecycle. Each activity created afterwards shows the notice again and finishes inside
 * onActivityCreated. Screens already open when onTrialExpired is called are not closed by this
 * code.
 */
package manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Ends the app once the trial is over: the user is told, and every screen that opens from then on
 * closes at once with the same notice.
 */
public class TrialManager {
    public static final String NOTICE = "试用期已结束，请开通会员后使用";
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final TrialManager instance = new TrialManager();

    public static TrialManager getInstance() {
        return instance;
    }

    /**
     * The context only has to reach an Application through getApplicationContext(); otherwise the
     * cast fails.
     */
    public void onTrialExpired(Context context) {
        Toast.makeText(context, NOTICE, Toast.LENGTH_LONG).show();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Finishing here, before the activity is started, keeps it from ever
                        // appearing. The callback stays registered for the life of the process,
                        // and each further call to onTrialExpired adds another one.
                        Toast.makeText(activity, NOTICE, Toast.LENGTH_LONG).show();
                        activity.finish();
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
