package com.fennero.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ends the app: started in a new, cleared task, it finishes and removes that task at once.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate, with no layout set, means no window is ever shown; removing the
        // task takes the cleared task with it.
        finishAndRemoveTask();
    }

    public static void exit(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        // NEW_TASK with CLEAR_TASK clears every activity out of the task before this one starts,
        // so nothing is left once it finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
}
