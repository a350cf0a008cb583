/*
 * Turns JSON response bodies from the platform server into BaseModel subclasses, with one public
 * method per response kind. Every method except parseEmptyResponse builds a JSONObject and copies
 * the required errorcode and errormsg onto the model. Parsers with further fields read them only
 * when errorcode is 0. Malformed JSON or a missing status key surfaces as a thrown exception. The
 * notice, splash, ad, popup and back-ad parsers also report the code to StatisticManager. The
 * splash, ad and popup parsers write server flags into PrefsStore or static Constants fields, so
 * those effects outlast the returned model.
 */
package com.bridetra.platform.parser;

import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.bean.AdResponse;
import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.bean.LogoInfo;
import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.bean.ProductItem;
import com.bridetra.platform.bean.SplashResponse;
import com.bridetra.platform.bean.UserProfile;
import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.model.ExitInfo;
import com.bridetra.platform.model.LoginInfo;
import com.bridetra.platform.model.OrderInfo;
import com.bridetra.platform.model.ResponseInfo;
import com.bridetra.platform.model.UpdateResponse;
import com.bridetra.platform.statistics.StatisticManager;
import com.bridetra.platform.ui.data.BackAdResponse;
import com.bridetra.platform.ui.data.NoticeResponse;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.PrefsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; each method depends only on its body argument and the shared singletons it
 * calls.
 */
public final class ResponseParser {
	/**
	 * cmd = 110
	 * @throws Exception
	 */
	public BaseModel parseNoticeResponse(String body) throws Exception {
		
		NoticeResponse ni = new NoticeResponse();
		// Throws if body is not a JSON object; getInt and getString then throw if errorcode or
		// errormsg is absent, so both keys are required even for failed responses.
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ni.setErrorCode(errorcode);
		ni.setErrorString(errormsg);
		
		// Reporting runs before the errorcode check, so failed responses are counted too; any
		// exception from the statistics layer is swallowed so it cannot stop parsing.
		try {
			StatisticManager.getInstance().reportDownlink(110 + "", errorcode + "", errormsg);
		} catch (Exception e) {
			
		}
		if (errorcode == 0) {
			
			JSONObject jo = bd.optJSONObject("h5WindowsList");
			// h5WindowsList is optional, but once present it must carry url, because get throws on
			// a missing key.
			if(jo != null){
				ni.setH5WindowUrl(jo.get("url").toString());
			}
			
			// Unlike the optional lookups, getJSONArray makes errornotice mandatory on success; an
			// absent array throws out of the whole method.
			JSONArray na = bd.getJSONArray("errornotice");//公告信息
			ArrayList<NoticeItem> nl = new ArrayList<NoticeItem>();
			if (na.length() > 0) {
				for (int i = 0; i < na.length(); i++) {
					NoticeItem ni_l = new NoticeItem();
					// Each element must be a JSON object or the cast throws ClassCastException.
					JSONObject bn = (JSONObject) na.get(i);
					String title = bn.optString("title");
					// An item lacking title, content or time is skipped entirely rather than kept
					// half-filled, so nl may be shorter than the array or even empty.
					if ("".equals(title) || null == title) {
						continue;
					} else {
						ni_l.setTitle(title);
					}
					String content = bn.optString("content");
					if ("".equals(content) || null == content) {
						continue;
					} else {
						ni_l.setContent(bn.optString("content"));
					}

					String time = bn.optString("time");
					if ("".equals(time) || null == time) {
						continue;
					} else {
						ni_l.setTime(bn.optString("time"));
					}
					nl.add(ni_l);
				}
			}
			ni.setErrorNotices(nl);

			// actionnotice is likewise required once errorcode is 0, so a success body without it
			// throws.
			JSONArray pian = bd.getJSONArray("actionnotice");//更新公告
			ArrayList<ProductItem> pi = new ArrayList<ProductItem>();
			if (pian.length() > 0) {
				for (int i = 0; i < pian.length(); i++) {
					ProductItem pi_l = new ProductItem();
					JSONObject bn = (JSONObject) pian.get(i);
					String actiontype = bn.optString("actiontype");
					if ("".equals(actiontype) || null == actiontype) {
						continue;
					} else {
						pi_l.setActionType(actiontype);
					}
					
					// Type 1 is a text notice needing title, content and a time that contains '#';
					// for example time "a#b" is kept while "ab" drops the item. link is optional
					// and becomes an empty string when absent.
					if (actiontype.equals("1")) {
						String title = bn.optString("title");
						if ("".equals(title) || null == title) {
							continue;
						} else {
							pi_l.setTitle(title);
						}
						String content = bn.optString("content");
						if ("".equals(content) || null == content) {
							continue;
						} else {
							pi_l.setContent(content);
						}
						String time = bn.optString("time");
						if ("".equals(time) || null == time || time.indexOf("#") < 0) {
							continue;
						} else {
							pi_l.setTime(time);
						}
						pi_l.setLink(bn.optString("link"));
						pi.add(pi_l);
					} else if (actiontype.equals("2")) {
						String actionnoticeurl = bn.optString("actionnoticeurl");
						if ("".equals(actionnoticeurl) || null == actionnoticeurl) {
							continue;
						} else {
							pi_l.setActionNoticeUrl(actionnoticeurl);
						}
						pi.add(pi_l);
					}
				}
			}
			ni.setActionNotices(pi);
		}
		return ni;
	}
	
	/**
	 * cmd = 43
	 * @throws Exception
	 */
	public BaseModel parseSplashResponse(String body) throws Exception {
		SplashResponse splash = new SplashResponse();
		ArrayList<LogoInfo> linfoList = new ArrayList<LogoInfo>();
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		splash.setErrorCode(errorcode);
		splash.setErrorString(errormsg);
		try {
			StatisticManager.getInstance().reportDownlink(43 + "", errorcode + "", errormsg);
		} catch (Exception e) {
			
		}
		if (errorcode == 0) {
			// 闪屏是否隐藏字段逻辑
			if (!bd.isNull("isclosed")) {
				// isclosed is read only when present and non-null, and getInt still throws if it
				// is not numeric. The value is persisted under splash_flag, so it applies beyond
				// this response.
				int isSplashClosed = bd.getInt("isclosed");
				PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).putInt("splash_flag", isSplashClosed);
			}
			// logolist is required on success; an empty array yields an empty logo list.
			JSONArray jsonlogolist = bd.getJSONArray("logolist");
			LogoInfo linfo = null;
			JSONObject logoinfoobj = null;
			for(int i = 0; i < jsonlogolist.length(); i++){
				linfo = new LogoInfo();
				logoinfoobj = (JSONObject)jsonlogolist.get(i);
				
				// Missing logo fields become empty strings and a missing level becomes 0, so every
				// object in the array produces a LogoInfo whatever its content.
				linfo.setSdate(logoinfoobj.optString("sdate"));
				linfo.setEdate(logoinfoobj.optString("edate"));
				linfo.setUrl(logoinfoobj.optString("imgurl"));
				linfo.setDes(logoinfoobj.optString("des"));
				linfo.setClick_url(logoinfoobj.optString("click_url"));
				int level = logoinfoobj.optInt("level");
				linfo.setLevel(level);
				linfoList.add(linfo);
			}
			splash.setLogoList(linfoList);
		}
		return splash;
	}
	
	/**
	 * cmd = 44
	 * @throws Exception
	 */
	public BaseModel parseAdResponse(String body) throws Exception {
		AdResponse ai = new AdResponse();
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ai.setErrorCode(errorcode);
		ai.setErrorString(errormsg);
		try {
			StatisticManager.getInstance().reportDownlink(44 + "", errorcode + "", errormsg);
		} catch (Exception e) {
			
		}
		if (errorcode == 0) {
			// Absent ad fields become empty strings rather than null, so readers need not
			// null-check them.
			ai.setAdid(bd.optString("adid"));
			ai.setAdtype(bd.optString("adtype"));
			ai.setImgurl(bd.optString("imgurl"));
			ai.setActionurl(bd.optString("actionurl"));
			ai.setDescription(bd.optString("description"));
			
			// visibility is persisted under ad_visibility only when the key exists; a non-numeric
			// value makes getInt throw out of the method.
			if (bd.has("visibility")) {
				int visibility = bd.getInt("visibility");
				PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).putInt("ad_visibility", visibility);
			}
		}
		return ai;
	}
	
	/**
	 * cmd = 600
	 * @throws Exception
	 */
	public BaseModel parsePopupResponse(String body) throws Exception {
		OrderInfo oi = new OrderInfo();
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		oi.setErrorCode(errorcode);
		oi.setErrorString(errormsg);
		try {
			StatisticManager.getInstance().reportDownlink(600 + "", errorcode + "", errormsg);
		} catch (Exception e) {
			
		}
		if (errorcode == 0) {
			// Each popup field is copied only when present and non-null, so absent fields leave
			// the OrderInfo default untouched. Values go through OrderInfo's setters as paired
			// here, for example reddot_flag into price and pop_message into role id, and readers
			// must use the same pairing.
			if (!bd.isNull("sessionid")) {
				oi.setOrderId(bd.getString("sessionid"));
			}
			if (!bd.isNull("dkuserid")) {
				oi.setProductName(bd.optString("dkuserid"));
			}
			if (!bd.isNull("operateUrl")) {
				oi.setCpOrderId(bd.optString("operateUrl"));
			}
			if (!bd.isNull("reddot_flag")) {
				oi.setPrice(bd.optInt("reddot_flag"));
			}
			if (!bd.isNull("screen_landscape_flag")) {
				// These two flags go to static Constants fields, not to the returned model, so
				// they change global state seen by every later reader.
				Constants.screen_landscape_flag = bd.optInt("screen_landscape_flag");
			}
			if (!bd.isNull("download_flag")) {
				// Only the value 1 enables isDownloadNative; 0, 2 or a non-numeric value (which
				// optInt turns into 0) all disable it.
				if(bd.optInt("download_flag") == 1){
					Constants.isDownloadNative = true;
				}else{
					Constants.isDownloadNative = false;
				}
			}
			if (!bd.isNull("reddot_number")) {
				oi.setPayType(bd.optInt("reddot_number"));
			}
			if (!bd.isNull("package_name")) {
				oi.setNotifyUrl(bd.optString("package_name"));
			}
			if (!bd.isNull("pop_action")) {
				oi.setSign(bd.optString("pop_action"));
			}
			if (!bd.isNull("pop_url")) {
				oi.setSignType(bd.optString("pop_url"));
			}
			if (!bd.isNull("download_url")) {
				oi.setAppId(bd.optString("download_url"));
			}
			if (!bd.isNull("pop_type")) {
				oi.setServerId(bd.optString("pop_type"));
			}
			if (!bd.isNull("pop_message")) {
				oi.setRoleId(bd.optString("pop_message"));
			}
			if (!bd.isNull("pop_message_btn")) {
				oi.setRoleName(bd.optString("pop_message_btn"));
			}
			if (!bd.isNull("pop_delay_time")) {
				oi.setStatus(bd.optInt("pop_delay_time"));
			}
			if (!bd.isNull("download_appname")) {
				oi.setCallbackUrl(bd.optString("download_appname"));
			}
			if (!bd.isNull("download_game_id")) {
				oi.setTimestamp(bd.optString("download_game_id"));
			}
			if (!bd.isNull("download_size")) {
				oi.setVersion(bd.optString("download_size"));
			}
			if (!bd.isNull("download_game_icon_url")) {
				oi.setRemark(bd.optString("download_game_icon_url"));
			}
			// 浮动窗口
			JSONObject floatWindow = bd.optJSONObject("floatWindow");
			// floatWindow is optional; when present its fields are copied into a UserProfile
			// attached as the user, with missing strings empty and missing numbers 0.
			if(floatWindow != null && !floatWindow.equals("")){
				String activityTitle = floatWindow.optString("activityTitle");
				String activityLink = floatWindow.optString("activityLink");
				String startTime = floatWindow.optString("startTime");
				String endTime = floatWindow.optString("endTime");
				int popupFrequency = floatWindow.optInt("popupFrequency");
				int popupInterval = floatWindow.optInt("popupInterval");
				UserProfile up = new UserProfile();
				up.setActivityTitle(activityTitle);
				up.setActivityLink(activityLink);
				up.setStartTime(startTime);
				up.setEndTime(endTime);
				up.setPopupFrequency(popupFrequency);
				up.setPopupInterval(popupInterval);
				oi.setUser(up);
			}
			
			// cp公告，只取第一条
			JSONArray na = bd.optJSONArray("actionnotice");//更新公告
			// Only the first actionnotice element is examined, under the same rules as
			// parseNoticeResponse, and here the array itself is optional.
			ArrayList<ProductItem> pi = new ArrayList<ProductItem>();
			if (na != null && na.length() > 0) {
				ProductItem pi_l = new ProductItem();
				JSONObject bn = (JSONObject) na.get(0);
				String actiontype = bn.optString("actiontype");
				if ("".equals(actiontype) || null == actiontype) {
					// An invalid first notice returns early; all popup fields above are already
					// set, so only setItems is skipped and the items stay unset rather than empty.
					return oi;
				} else {
					pi_l.setActionType(actiontype);
				}
				
				if (actiontype.equals("1")) {
					String title = bn.optString("title");
					if ("".equals(title) || null == title) {
						return oi;
					} else {
						pi_l.setTitle(title);
					}
					String content = bn.optString("content");
					if ("".equals(content) || null == content) {
						return oi;
					} else {
						pi_l.setContent(content);
					}
					String time = bn.optString("time");
					if ("".equals(time) || null == time || time.indexOf("#") < 0) {
						return oi;
					} else {
						pi_l.setTime(time);
					}
					pi_l.setLink(bn.optString("link"));
					pi.add(pi_l);
				} else if (actiontype.equals("2")) {
					String actionnoticeurl = bn.optString("actionnoticeurl");
					if ("".equals(actionnoticeurl) || null == actionnoticeurl) {
						return oi;
					} else {
						pi_l.setActionNoticeUrl(actionnoticeurl);
					}
					pi.add(pi_l);
				} else {
					// An actiontype other than 1 or 2 also ends parsing without items.
					return oi;
				}
				// Reached only when the first notice passed its checks, so the list holds exactly
				// one item.
				oi.setItems(pi);
			}
		}
		return oi;

	}
	
	/**
	 * Wraps a raw body with error code 0.
	 */
	public BaseModel parseEmptyResponse(String body) {
		// Parses nothing: a non-null body becomes the error string with code 0, while null returns
		// an ExitInfo whose code and string keep their defaults.
		ExitInfo ei = new ExitInfo();
		if (body != null) {
			ei.setErrorCode(0);
			ei.setErrorString(body);
		}
		return ei;
	}
	
	/**
	 * Plugin update info.
	 * @throws Exception
	 */
	public BaseModel parseUpdateResponse(String body) throws Exception {
		UpdateResponse ui = new UpdateResponse();
		JSONObject bd = new JSONObject(body);
		// Unlike the notice and popup parsers, this one reports nothing to StatisticManager.
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ui.setErrorCode(errorcode);
		ui.setErrorString(errormsg);
		if (errorcode == 0) {
			// Each update field is set only when present and non-null, so absent keys leave the
			// UpdateResponse defaults in place.
			if (!bd.isNull("open")) {
				ui.setOpen(bd.optInt("open"));
			}

			if (!bd.isNull("update")) {
				ui.setUpdate(bd.optInt("update"));
			}

			if (!bd.isNull("update_url")) {
				ui.setUpdateUrl(bd.optString("update_url"));
			}

			if (!bd.isNull("update_des")) {
				ui.setUpdateDesc(bd.optString("update_des"));
			}

			if (!bd.isNull("isdiff")) {
				ui.setIsDiff(bd.optInt("isdiff"));
			}

			if (!bd.isNull("diff_url")) {
				ui.setDiffUrl(bd.optString("diff_url"));
			}

			if (!bd.isNull("plu_version")) {
				ui.setPluginVersion(bd.optString("plu_version"));
			}

			if (!bd.isNull("force")) {
				ui.setForce(bd.optInt("force"));
			}

			if (!bd.isNull("install_place")) {
				ui.setInstallPlace(bd.optInt("install_place"));
			}
		}
		return ui;

	}
	
	/**
	 * Upload task and storage credentials.
	 * @throws Exception
	 */
	public BaseModel parseUploadTokenResponse(String body) throws Exception {
		ResponseInfo ri = new ResponseInfo();
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ri.setErrorCode(errorcode);
		ri.setErrorString(errormsg);
		if (errorcode == 0) {
			// Task and storage credential fields are copied as given, each only when present and
			// non-null; nothing is reported to statistics.
			if (!bd.isNull("flag")) {
				ri.setFlag(bd.optInt("flag"));
			}
			if (!bd.isNull("taskId")) {
				ri.setTaskId(bd.optString("taskId"));
			}
			if (!bd.isNull("appid")) {
				ri.setAppId(bd.optString("appid"));
			}
			if (!bd.isNull("secretId")) {
				ri.setSecretId(bd.optString("secretId"));
			}
			if (!bd.isNull("secretKey")) {
				ri.setSecretKey(bd.optString("secretKey"));
			}
			if (!bd.isNull("bucket")) {
				ri.setBucket(bd.optString("bucket"));
			}
		}
		return ri;

	}
	
	/**
	 * Reads only errorcode and errormsg.
	 * @throws Exception
	 */
	public BaseModel parseErrorResponse(String body) throws Exception {
		ResponseInfo ri = new ResponseInfo();
		JSONObject bd = new JSONObject(body);
		// Only the two status keys are read; any other keys in the body are ignored.
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ri.setErrorCode(errorcode);
		ri.setErrorString(errormsg);
		return ri;
	
	}
	
	/**
	 * Reads only errorcode and errormsg.
	 * @throws Exception
	 */
	public BaseModel parseBaseResponse(String body) throws Exception {
		
		LoginInfo info = new LoginInfo();
		JSONObject bd = new JSONObject(body);
		// Reads the same two keys as parseErrorResponse, but the result is a LoginInfo instead of
		// a ResponseInfo.
		int ec = bd.getInt("errorcode");
		String es = bd.getString("errormsg");
		info.setErrorCode(ec);
		info.setErrorString(es);
		return info;

	}
	
	/**
	 * cmd = 601
	 * @throws Exception
	 */
	public BaseModel parseBackAdResponse(String body) throws Exception {
		
		BackAdResponse ai = new BackAdResponse();
		JSONObject bd = new JSONObject(body);
		int errorcode = bd.getInt("errorcode");
		String errormsg = bd.getString("errormsg");
		ai.setErrorCode(errorcode);
		ai.setErrorString(errormsg);
		try {
			StatisticManager.getInstance().reportDownlink(601 + "",
					errorcode + "", errormsg);
		} catch (Exception e) {
			
		}
		if (errorcode == 0) {
			// adv_type selects which array is read; a missing value gives an empty string and,
			// like any value besides 1 or 2, leaves the ad list unset.
			String advtype = bd.optString("adv_type");
			ai.setAdvType(advtype);
			String url = bd.optString("hotgame_url");
			ai.setHotGameUrl(url);
			// "0" means no ad content
			if(advtype.equals("1")){
				// banner is optional; a missing array still sets an empty list, while each present
				// entry maps actionurl, imgurl and adid.
				JSONArray adArray = bd.optJSONArray("banner");
				ArrayList<BackADInfo> gl = new ArrayList<BackADInfo>();
				BackADInfo gi = null;
				JSONObject gidata = null;
				
				if (adArray != null) {
					for (int i = 0; i < adArray.length(); i++) {
						gi = new BackADInfo();
						// Each entry must be a JSON object or the cast throws; missing keys become
						// empty strings.
						gidata = (JSONObject) adArray.get(i);
						gi.setActionUrl(gidata.optString("actionurl"));
						gi.setImageUrl(gidata.optString("imgurl"));
						gi.setId((gidata.optString("adid")));
						gl.add(gi);
					}
				}
				ai.setAdList(gl);
			} else if(advtype.equals("2")){
				// Type 2 maps recommend entries onto the same BackADInfo: downloadUrl becomes the
				// action url, gameIcon the image url and gameId the id, plus name, size, package
				// name and detail url.
				JSONArray adArray = bd.optJSONArray("recommend");
				ArrayList<BackADInfo> gl = new ArrayList<BackADInfo>();
				BackADInfo gi = null;
				JSONObject gidata = null;
				
				if (adArray != null) {
					for (int i = 0; i < adArray.length(); i++) {
						gi = new BackADInfo();
						gidata = (JSONObject) adArray.get(i);
						gi.setActionUrl(gidata.optString("downloadUrl"));
						gi.setImageUrl(gidata.optString("gameIcon"));
						gi.setId((gidata.optString("gameId")));
						gi.setName(gidata.optString("name"));
						gi.setDownloadSize(gidata.optString("downloadSize"));
						gi.setPackageName(gidata.optString("packageName"));
						gi.setDetailUrl(gidata.optString("detailurl"));
						gl.add(gi);
					}
				}
				ai.setAdList(gl);
			}
		}
		return ai;
	}
}
