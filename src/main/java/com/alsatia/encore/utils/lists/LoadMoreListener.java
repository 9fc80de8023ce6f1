package com.alsatia.encore.utils.lists;

import java.util.List;

/**
 * @param <ContentType> Type of information which all list items contain
 */
public interface LoadMoreListener<ContentType> {

    void onRequestFailed();
    /**
     * Receives the next batch of items. hasMore says whether further content remains after this
     * batch.
     */
    void onMoreContent(List<ContentType> moreContent, boolean hasMore);
}
