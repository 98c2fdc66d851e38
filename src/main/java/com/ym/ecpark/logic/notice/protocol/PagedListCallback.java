/*
 * Delivers one page of untyped items with an int page handle, or an error.
 */
package com.ym.ecpark.logic.notice.protocol;

import java.util.List;

public interface PagedListCallback {
    void onPage(List<?> list, int pageHandle);

    void onError(int errorCode, String errorMessage);
}
