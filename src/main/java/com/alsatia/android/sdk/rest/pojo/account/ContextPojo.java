/*
 * Holds an id, a type and a subject. Equality and hashing use only id and type, and a null field
 * equals null; for example, two contexts with id "7" and type "x" are equal even when their
 * subjects differ.
 */
package com.alsatia.android.sdk.rest.pojo.account;

public class ContextPojo {

    String id;
    String type;
    SubjectPojo subject;

    public ContextPojo() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public SubjectPojo getSubject() {
        return subject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContextPojo that = (ContextPojo) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return !(type != null ? !type.equals(that.type) : that.type != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Uses the 31-multiplier combination, with a null field contributing 0, and stays
        // consistent with equals.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "[" + type + "] id: " + id;
    }
}
