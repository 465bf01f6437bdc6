// Stand-in for the crop library's load callback: told when an image has loaded or failed to.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
