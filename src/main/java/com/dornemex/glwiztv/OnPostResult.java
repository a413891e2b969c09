/*
 * Callback that receives a post's result text together with its JsonPostParams.
 */
package com.dornemex.glwiztv;

public interface OnPostResult {
	void onPostResult(String result, JsonPostParams params);

}
