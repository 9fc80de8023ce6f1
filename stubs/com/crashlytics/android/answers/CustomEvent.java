// Stands in for Crashlytics Answers' com.crashlytics.android.answers.CustomEvent (not served by any registry):
// an event named by the app.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String mEventName;

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    @Override
    String getName() {
        return mEventName;
    }
}
