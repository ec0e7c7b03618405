/*
 * Callback that receives a result as an untyped Object, which the implementer must cast.
 */
package com.brinodex.map;

public interface AsyncTaskCallback {
	public void onResult(Object object);
}
