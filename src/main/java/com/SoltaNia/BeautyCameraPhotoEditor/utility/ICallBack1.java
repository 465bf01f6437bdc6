package com.SoltaNia.BeautyCameraPhotoEditor.utility;

/**
 * Reports a result together with its list position.
 */
public interface ICallBack1 {
    void onComplete(Object object, int pos);
}
