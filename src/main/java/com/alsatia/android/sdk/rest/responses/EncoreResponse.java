package com.alsatia.android.sdk.rest.responses;

import org.jetbrains.annotations.Nullable;

/**
 * Class that holds any response from the Encore server, holding either the data or the
 * error content depending on the <code>ok</code> status.
 * <i>Note</i>: you can control the error POJO type expected.
 *
 * @param <DataType> Data POJO type
 * @param <ErrorType> Error POJO type
 */
public class EncoreResponse<DataType, ErrorType> {
    boolean ok;
    DataType data;
    ErrorType error;

    public boolean wasOk() {
        return ok;
    }

    @Nullable
    public DataType getData() {
        return data;
    }

    @Nullable
    public ErrorType getError() {
        return error;
    }

    /**
     * Return the right content, based on which field holds the real contained data
     *
     * @return Depending on the <code>ok</code> status, it'll return <code>data</code> or
     *         <code>error</code> field POJOs
     */
    public Object getResponseContent() {
        // Based on the ok, return the corresponding content
        return (ok ? data : error);
    }

    public String getResponseString() {
        Object response = this.getResponseContent();
        return (response != null) ? response.toString() : "null";
    }

    @Override
    public String toString() {
        return "ok? " + ok + "; " + "content: " + (ok ? data : error);
    }
}
