/* Stand-in for Tencent's QQ open SDK (outside code that can't be had here): the listener of a request handed to QQ. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
