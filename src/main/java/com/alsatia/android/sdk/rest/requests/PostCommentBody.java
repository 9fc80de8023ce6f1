package com.alsatia.android.sdk.rest.requests;

/**
 * Holds the message to be posted as a Comment
 *
 */
public class PostCommentBody {
    String message;

    public PostCommentBody() {
    }

    public PostCommentBody(String message) {
        this.message = message;
    }
}
