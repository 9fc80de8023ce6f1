// Stands in for Crashlytics Answers' com.crashlytics.android.answers.SignUpEvent (not served by any registry):
// a sign-up with its method and outcome.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        return putAttribute("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return putAttribute("success", success);
    }

    @Override
    String getName() {
        return "sign_up";
    }
}
