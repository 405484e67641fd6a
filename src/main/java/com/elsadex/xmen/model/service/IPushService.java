/*
 * Declares void message operations, each ending with a CallbackListener. Only setContent takes a
 * JSONObject; the rest take strings, with an int in two of them.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import org.json.JSONObject;

public interface IPushService extends IService{

    public void setContent(String content,JSONObject contentType,CallbackListener listener);

    public void getVoice(String content,CallbackListener listener);

    public void clearMessage(String contentStr,String contentTime,CallbackListener listener);

    public void clearPrivateMessage(String tagStr,String orderStr,CallbackListener listener);

    /**
     * messageNumber arrives as a String, while identity is the only int.
     */
    public void updateMessage(String tagStr,String orderStr,String messageNumber,int identity,CallbackListener listener);

    /**
     * channelName and channelkey are separate strings, and status is an int.
     */
    public void updatePrivateMessage(String channelName,String channelkey,String message,int status,CallbackListener listener);

    public void contarstMessage(String messsage,String number,CallbackListener listener);

    public void doMessage(String recommend,String find,String setUpNameData,CallbackListener listener);
}
