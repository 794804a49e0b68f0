/*
 * Runs three Tproxy requests (get AAP, get proxy info, revoke IC) and keeps the declare entries
 * they need. Each request asks Taip for the uid and public key, then for the DeclareEntity of its
 * directive, then sends through Taip.sendCDTP and converts the reply for the caller. Declare
 * entries are cached through SPUtils under domain_directId; on a miss they are fetched from the
 * declare center by POST or from a taip link's own host by GET, saved, and read back by key. HTTP
 * goes through an ITaipHttpClient.
 */
package com.syvero.taip.util.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.syvero.taip.Taip;
import com.syvero.taip.TaipEventCenter;
import com.syvero.taip.entity.AapInfoOut;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.entity.DeclareEntity;
import com.syvero.taip.entity.DeclareListEntity;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.interfaces.DeclareCallback;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.taip.util.TaipConfigs;
import com.syvero.taip.util.TaipJsonUtil;
import com.syvero.tlog.TLog;
import com.syvero.tutils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaipModel {

	private ITaipHttpClient taipHttpClient;

	/**
	 * With no client set, a new TaipOkhttpClientImp is made on each call and not kept.
	 */
	private ITaipHttpClient getTaipHttpClient() {
		if (taipHttpClient != null) {
			return taipHttpClient;
		}
		return new TaipOkhttpClientImp();
	}

	/**
	 * 自定义集成okhttp net请求
	 *
	 * @param taipHttpClient
	 */
	public void setTaipHttpClient(ITaipHttpClient taipHttpClient) {
		// Used by every later request; null brings back the default.
		this.taipHttpClient = taipHttpClient;
	}

	/**
	 * taip点击后请求获取AAP
	 *
	 * @param taipUrl taip
	 * @param param   naap传入的动态参数
	 */
	public void getAap(final String taipUrl, final Object param) {
		// Delivers the outcome as a REQUEST_TAIP_URL NetEvent via TaipEventCenter rather than a
		// callback; on failure the result is an empty string.
		getAapWithCallback(taipUrl, param, new TaipCallback<AapOut>() {
			@Override
			public void onResponse(AapOut result) {
				// The code here is SUCCEED or AUTH_FAILED, the only codes getAapWithCallback
				// passes to onResponse.
				TaipEventCenter.getInstance().sendEvent(new NetEvent(NetEvent.Type.REQUEST_TAIP_URL, result, result.getCode(), "", null));
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {
				TaipEventCenter.getInstance().sendEvent(new NetEvent(NetEvent.Type.REQUEST_TAIP_URL, "", errorCode, errorMsg, t));
			}
		});
	}

	/**
	 * 获取AAP
	 *
	 * @param taipUrl
	 * @param param
	 * @param callback
	 */
	public void getAapWithCallback(final String taipUrl, final Object param, final TaipCallback<AapOut> callback) {

		//获取uid 和 公钥
		Taip.getPublicKey(new TaipCallback<String[]>() {
			@Override
			public void onResponse(final String[] result) {

				// A null key pair ends the request after a log line; neither callback method is
				// called.
				if (result == null) {
					TLog.logD("getAapWithCallback UID And PublicKey Null");
					return;
				}

				//表声明 declare 获取
				Taip.getDeclareInfo(taipUrl, TaipConfigs.DECLARE_TPROXY_DOMAIN, TaipConfigs.DECLARE_AUTHORIZENAAP_DIRECTID, new DeclareCallback() {
					@Override
					public void doneDeclare(DeclareEntity declareEntity) {

						// result must hold at least two items: uid first, then the public key,
						// which is also sent as ic.
						String uid = result[0];
						String publicKey = result[1];

						Map<String, Object> innerParam = new HashMap<>();
						innerParam.put("ic", publicKey);
						innerParam.put("naap", param);

						//发送请求
						Taip.sendCDTP(uid, publicKey, declareEntity, innerParam, new TaipCallback<String>() {
							@Override
							public void onResponse(String result) {
								TLog.logD("sendCDTP result= " + result);

								// The constructor keeps the raw data string; parseJson(String)
								// then fills paths and cookies from it.
								AapOut out = new AapOut(result);
								String decrypt = out.getData();
								out.parseJson(decrypt);

								// Empty data fails with the meta code, or -1 if the message is
								// empty; otherwise any code but SUCCEED or AUTH_FAILED fails.
								// Example: data present with code -1003 gives onFailure(-1003,
								// message); code -1001 still reaches onResponse.
								if (TextUtils.isEmpty(decrypt)) {

									String errorMsg = out.getMessage();
									int code;
									if (TextUtils.isEmpty(errorMsg)) {
										code = -1;
									} else {
										code = out.getCode();
									}
									// This is the inner callback's own onFailure, so the error
									// reaches callback through its null check.
									onFailure(code, errorMsg, null);
								} else if (out.getCode() != NetEvent.Code.SUCCEED && NetEvent.Code.AUTH_FAILED != out.getCode()) {
									onFailure(out.getCode(), out.getMessage(), null);
								} else {
									callback.onResponse(out);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg, Throwable t) {
								if (callback != null) {
									callback.onFailure(errorCode, errorMsg, t);
								}
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {
				if (callback != null) {
					callback.onFailure(errorCode, errorMsg, t);
				}
			}
		});
	}
	
	/**
	 * 获取代理信息
	 *
	 * @param taipUrl taip
	 */
	public void getProxyInfo(final String taipUrl, final TaipCallback<AapInfoOut> callback) {
		// Same chain as getAapWithCallback with the getProxyInfo directive and an empty string as
		// body; only code SUCCEED counts as success.
		Taip.getPublicKey(new TaipCallback<String[]>() {
			@Override
			public void onResponse(final String[] result) {

				if (result == null) {
					TLog.logD("getProxyInfo UID And PublicKey Null");
					return;
				}

				//表声明 declare 获取
				Taip.getDeclareInfo(taipUrl, TaipConfigs.DECLARE_TPROXY_DOMAIN, TaipConfigs.DECLARE_GETPROXYINFO_DIRECTID, new DeclareCallback() {
					@Override
					public void doneDeclare(DeclareEntity declareEntity) {

						String uid = result[0];
						String publicKey = result[1];

						//发送请求
						Taip.sendCDTP(uid, publicKey, declareEntity, "", new TaipCallback<String>() {
							@Override
							public void onResponse(String result) {
								AapInfoOut out = new AapInfoOut(result);
								if (out.getCode() == NetEvent.Code.SUCCEED) {
									// The link is not in the reply, so it is copied from the
									// request onto the result.
									out.setTaipUrl(taipUrl);
									callback.onResponse(out);
								} else {
									onFailure(out.getCode(), out.getMessage(), null);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg, Throwable t) {
								if (callback != null) {
									callback.onFailure(errorCode, errorMsg, t);
								}
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {
				if (callback != null) {
					callback.onFailure(errorCode, errorMsg, t);
				}
			}
		});
	}

	/**
	 * 撤销ic
	 *
	 * @param taipUrl taip
	 */
	public void revokeIC(String taipUrl, TaipCallback<Object> callback) {
		// Sends only ic and passes the raw reply string on unparsed, so an error code inside it
		// still reaches onResponse.
		Taip.getPublicKey(new TaipCallback<String[]>() {
			@Override
			public void onResponse(final String[] result) {

				if (result == null) {
					TLog.logD("getProxyInfo UID And PublicKey Null");
					return;
				}

				//表声明 declare 获取
				Taip.getDeclareInfo(taipUrl, TaipConfigs.DECLARE_TPROXY_DOMAIN, TaipConfigs.DECLARE_REVOKEIC_DIRECTID, new DeclareCallback() {
					@Override
					public void doneDeclare(DeclareEntity declareEntity) {

						String uid = result[0];
						String publicKey = result[1];

						HashMap<String, Object> innerParam = new HashMap<>();
						innerParam.put("ic", publicKey);

						//发送请求
						Taip.sendCDTP(uid, publicKey, declareEntity, innerParam, new TaipCallback<String>() {
							@Override
							public void onResponse(String result) {
								if (callback != null) {
									callback.onResponse(result);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg, Throwable t) {
								if (callback != null) {
									callback.onFailure(errorCode, errorMsg, t);
								}
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {
				if (callback != null) {
					callback.onFailure(errorCode, errorMsg, t);
				}
			}
		});
	}

	/**
	 * 从表声明中心获取表声明后 解析bean 并存储
     */
	private void saveDeclareInfo(String url, String[] domains, final DeclareCallback declareCallback) {
		// A null list becomes an empty array so params still holds a domains entry.
		if (domains == null) {
			domains = new String[] {};
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("domains", domains);

		// Both outcomes hand null to declareCallback; the caller reads the saved entry back by
		// key.
		getTaipHttpClient().call(ITaipHttpClient.Method.POST, url, params, null, new TaipCallback<String>() {
			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result)) {
					// onlyKey null stores every directive in the reply.
					save(result, null);
				}
				if (declareCallback != null) {
					declareCallback.doneDeclare(null);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {

				Log.v("TaipModel", "declare onFailure " + errorMsg);

				if (declareCallback != null) {
					declareCallback.doneDeclare(null);
				}
			}
		});
	}

	/**
	 * onlyKey 不为空时只存这一条（taip 链接的主机只给它自己的表声明），为空时存应答中的全部（表声明中心）
	 */
	private void save(String result, String onlyKey) {
		// A reply that fails to parse or has no data stores nothing.
		final TaipNetEntity taipNetEntity = TaipJsonUtil.fromJson(result, TaipNetEntity.class);
		if (taipNetEntity == null || taipNetEntity.getData() == null) {
			return;
		}
		String data = TaipJsonUtil.toJson(taipNetEntity.getData());

		List<DeclareListEntity> declareListEntities = new ArrayList<>();

		if (!TextUtils.isEmpty(data)) {
			// data is re-serialized JSON, so its outer brackets tell object from array: {...}
			// becomes one DeclareListEntity, [...] a list; fromJson gives null on bad JSON, caught
			// below.
			if (data.startsWith("{") && data.endsWith("}")) {
				DeclareListEntity declareListEntity = TaipJsonUtil.fromJson(data, new TypeToken<DeclareListEntity>() {
				}.getType());
				if (declareListEntity != null) {
					declareListEntities.add(declareListEntity);
				}
			} else {
				declareListEntities = TaipJsonUtil.fromJson(data, new TypeToken<List<DeclareListEntity>>() {
				}.getType());
			}
		}

		if (declareListEntities == null || declareListEntities.isEmpty()) {
			return;
		}

		for (DeclareListEntity declareListEntity : declareListEntities) {

			String domain = declareListEntity.getDomain();

			if (!(declareListEntity.getDirective() == null || declareListEntity.getDirective().isEmpty())) {

				for (DeclareEntity declareEntity : declareListEntity.getDirective()) {
					// Skips entries with an empty directId and, when onlyKey is set, every other
					// key. Example: onlyKey d_revokeIC skips directId getProxyInfo under domain d.
					if (TextUtils.isEmpty(declareEntity.getDirectId())
							|| onlyKey != null && !onlyKey.equals(getSpKey(domain, declareEntity.getDirectId()))) {
						continue;
					}

					//存储到SP
					SPUtils.getInstance().put(getSpKey(domain, declareEntity.getDirectId()), TaipJsonUtil.toJson(declareEntity));
				}
			}
		}
	}


	/**
	 * 通过 CP 的SP key获取SP存储的表声明
	 *
	 * @param taipUrl
	 * @param domain
	 * @param directId
	 * @param declareCallback
	 */
	public void getDeclareEntity(String taipUrl, String domain, String directId, DeclareCallback declareCallback) {
		// A stored entry is returned at once. On a miss, an empty link or one pointing at the
		// declare center refreshes this domain from the center; any other link is fetched from its
		// own host. An exception thrown here gives null.
		try {//本地未存储时 请求表声明中心获取最新表声明 再次通过SP获取
			String key = getSpKey(domain, directId);
			String info;
			// Key _ comes from an empty domain and directId; it skips the cache read and forces a
			// fetch.
			if (!TextUtils.equals(key, "_")) {
				info = SPUtils.getInstance().getString(key);
			} else {
				info = "";
			}

			String[] domains = new String[] {domain};

			if (TextUtils.isEmpty(info)) {
				if (TextUtils.isEmpty(taipUrl)
						|| taipUrl.replace(TaipConfigs.HTTPS_KEY, TaipConfigs.HTTP_KEY).startsWith(TaipConfigs.DECLARE_URL)) {
					saveDeclareInfo(TaipConfigs.DECLARE_URL, domains, new DeclareCallback() {
						@Override
						public void doneDeclare(DeclareEntity declareEntity) {
							if (declareCallback != null) {
								// The reply only reaches storage, so the entry is read back by
								// key; fromJson gives null when nothing was stored.
								declareCallback.doneDeclare(TaipJsonUtil.fromJson(SPUtils.getInstance().getString(key), DeclareEntity.class));
							}
						}
					});
				} else {
					// getInputDeclareInfo can throw; that lands in the catch below.
					getInputDeclareInfo(taipUrl, new DeclareCallback() {
						@Override
						public void doneDeclare(DeclareEntity declareEntity) {
							if (declareCallback != null) {
								declareCallback.doneDeclare(declareEntity);
							}
						}
					});
				}
			} else {
				if (declareCallback != null) {
					declareCallback.doneDeclare(TaipJsonUtil.fromJson(info, DeclareEntity.class));
				}
			}
		} catch (Exception e) {
			TLog.logD("getDeclareEntity exception " + e.getMessage());
			if (declareCallback != null) {
				declareCallback.doneDeclare(null);
			}
		}
	}

	public void getInputDeclareInfo(String taipUrl, final DeclareCallback declareCallback) throws Exception {
		if (TextUtils.isEmpty(taipUrl) || !taipUrl.toLowerCase().startsWith(TaipConfigs.TAIP_KEY)) {
			if (declareCallback != null) {
				declareCallback.doneDeclare(null);
			}
			return;
		}
		String url = taipUrl.substring(taipUrl.indexOf("//") + 2, taipUrl.length());
		String declareUrl = TaipConfigs.HTTP_KEY + url;
		//取 app/obtain/ 之后的 domain/directId
		url = url.substring(url.indexOf("app/obtain/") + "app/obtain/".length(), url.length());

		String[] path = url.split("/");
		int length = path.length;
		final String key = getSpKey(length > 0 ? path[0] : "", length > 1 ? path[1] : "");

		//请求表声明并入库
		getTaipHttpClient().call(ITaipHttpClient.Method.GET, declareUrl, null, null, new TaipCallback<String>() {
			@Override
			public void onResponse(String result) {
				// The key limits saving to this one directive, which is then read back from
				// storage.
				save(result, key);
				if (declareCallback != null) {
					declareCallback.doneDeclare(TaipJsonUtil.fromJson(SPUtils.getInstance().getString(key), DeclareEntity.class));
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable t) {

				Log.v("TaipModel", "taip declare onFailure " + errorMsg);

				if (declareCallback != null) {
					declareCallback.doneDeclare(null);
				}
			}
		});
	}

	/**
	 * 获取key 为后面在sp存储表声明准备
	 *
	 * @param domain
	 * @param directId
	 * @return
	 */
	private String getSpKey(String domain, String directId) {
		// Null parts become the text null, so (null, x) gives null_x.
		return domain + "_" + directId;
	}

}
