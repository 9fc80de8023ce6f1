// Stands in for Crashlytics Answers' com.crashlytics.android.answers.LoginEvent (not served by any registry):
// a login with its method and outcome.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        return putAttribute("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return putAttribute("success", success);
    }

    @Override
    String getName() {
        return "login";
    }
}
