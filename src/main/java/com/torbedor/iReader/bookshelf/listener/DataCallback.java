/*
 * Result callback with single-item, list and coded-failure paths.
 */
package com.torbedor.iReader.bookshelf.listener;

import java.util.List;

public interface DataCallback<T>  {

    void onSuccess(T t);

    void onSuccess(List<T> t);

    void onFail(int what, String msg);
}
