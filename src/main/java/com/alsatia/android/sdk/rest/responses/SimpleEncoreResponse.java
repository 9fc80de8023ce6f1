package com.alsatia.android.sdk.rest.responses;

import com.alsatia.android.sdk.rest.pojo.ErrorPojo;

/**
 * Response encapsulation, deals with:
 * <h1>Success:</h1>
 * Whenever returning the managed resource along with the expected data type.
 * <h1>Error:</h1>
 * Whenever returning a {@link com.alsatia.android.sdk.rest.pojo.ErrorPojo}.
 *
 */
public class SimpleEncoreResponse<DataType> extends EncoreResponse<DataType, ErrorPojo> {

}
