// Stands in for Crashlytics Answers' com.crashlytics.android.answers.AnswersEvent (not served by any registry):
// an event's attributes, kept in the order given.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent> {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    T putAttribute(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    /** The name the event is recorded under. */
    abstract String getName();

    @Override
    public String toString() {
        return getName() + " " + attributes;
    }
}
