// Stand-in for the QQ SDK's error, which no registry serves: it carries the error's detail.
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
