// Stands in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not served by any registry):
// records each event to the log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    public void logLogin(LoginEvent event) {
        record(event);
    }

    public void logSignUp(SignUpEvent event) {
        record(event);
    }

    private void record(AnswersEvent<?> event) {
        Log.i(TAG, event.toString());
    }
}
