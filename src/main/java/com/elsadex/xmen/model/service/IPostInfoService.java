/*
 * Declares getPostInfo, which both takes a CallbackListener and returns a JSONObject directly.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import org.json.JSONObject;

public interface IPostInfoService extends IService{

    JSONObject getPostInfo(CallbackListener listener);

}
