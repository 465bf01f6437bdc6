package com.SoltaNia.BeautyCameraPhotoEditor.utility;

/**
 * Reports the result of a finished action.
 */
public interface ICallBack {
    void onComplete(Object object);
}
