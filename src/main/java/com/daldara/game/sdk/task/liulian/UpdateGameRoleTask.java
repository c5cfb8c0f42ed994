/*
 * Sends a game role's details to the SDK user server and reports the outcome to an
 * SDKCallBackListener as code 231 on success or 232 on any failure. One shared instance comes from
 * getInstance, and the Context it is built with is stored statically and used for the network
 * check and for building request parameters. updateGameRole first checks connectivity, then copies
 * the GameRoleInfo fields into a string map, passes it through NewFetchSdkUrlParams and posts it
 * to the /game/role path. The anonymous response handler decodes the JSON body and picks the code
 * and message from its status and msg fields.
 */
package com.daldara.game.sdk.task.liulian;

import android.content.Context;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传游戏角色信息
 */
public class UpdateGameRoleTask {
	private static UpdateGameRoleTask instance;
	/**
	 * Static and written only by the private constructor, which runs once, so the context from the
	 * first getInstance call is the one every later request uses.
	 */
	private static Context mContext;	

	private UpdateGameRoleTask(Context context) {
		mContext = context;
	}


	/**
	 * Synchronized so two threads cannot both see null and build two instances; after the first
	 * call the context argument has no effect.
	 */
	public synchronized static UpdateGameRoleTask getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateGameRoleTask(context);
		}
		return instance;
	}

	public void updateGameRole(final SDKCallBackListener listener,GameRoleInfo info) {	
		// With no network the listener gets 232 with the connection message and no request is
		// made.
		if (!CommonUtils.getInstance().hasConnectedNetwork(mContext)) {
			if (listener != null) {
				listener.callBack(232,"网络连接异常");
			}
			return;
		}
		 
		// All values are strings; numeric getters go through String.valueOf, so a balance of 100
		// is sent as "100".
		Map<String, String> keyParams = new HashMap<String, String>();
		keyParams.put("serverId", info.getServerId());
		keyParams.put("serverName", info.getServerName());
		keyParams.put("roleId", info.getRoleId());
		keyParams.put("roleName", info.getRoleName());
		keyParams.put("roleLevel", info.getRoleLevel());
		keyParams.put("fightingCapacity", info.getFightingCapacity());
		keyParams.put("partyName", info.getPartyName());
		keyParams.put("reincarnation", info.getReincarnation());
		keyParams.put("balance",String.valueOf(info.getBalance()));
		keyParams.put("uploadType", String.valueOf(info.getUploadType()));
		keyParams.put("roleVip", String.valueOf(info.getRoleVip()));		

		// The role map is handed to fetchParams, and the map it returns is what gets posted.
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/game/role"), new NewFetchSdkUrlParams(mContext).fetchParams(keyParams),
		new SdkAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
				String jsonResult = new String(response);
				Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息JSON结果 -> " + jsonResult);
				// The body is logged before this check, so it appears in the log even when there
				// is no listener to tell.
				if(listener == null)return;
				
				Map<String, Object> resultObjectMap = null;
				if(statusCode == 200) {
					JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
					resultObjectMap = jsonObjectCoder.decode(jsonResult, null);
					if (resultObjectMap != null) {												
						// The status value is turned to text and parsed as an int, so a status of
						// 1 reports 231 and any other number reports 232 with the server's msg
						// text.
						if(Integer.parseInt(resultObjectMap.get("status").toString()) == 1) {
							listener.callBack(231,"玩家角色录入成功");
						} else {
							listener.callBack(232,resultObjectMap.get("msg").toString());
						}
					}
					else {
						// Suffix (1) marks a 200 body that did not decode and (2) marks a non-200
						// status or a failed request, so the cases can be told apart in reports.
						listener.callBack(232, "服务器异常，请联系游戏SDK技术(1)");
					}
				} else {
					// A non-200 status shares the (2) message with a failed request.
					listener.callBack(232, "服务器异常，请联系游戏SDK技术(2)");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody,Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Log.d(SdkManager.DaldaRaSdkTag, "上传角色信息失败 -> " + error.getMessage());
				// Listener may be null here as well, so it is checked before use.
				if(listener != null) listener.callBack(232, "服务器异常，请联系游戏SDK技术(2)");
		}
		});
	}

}
