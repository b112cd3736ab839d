/*
 * Converts JSON strings into model objects: a ResultModel, a LimitModel, a ContentsModel, a
 * RewardHistoryModel, a single string value, or a filtered list of AdItem objects. The static
 * methods share no state and can be called in any order. Only the ad-list parser uses the Context,
 * to ask PackageManager which packages are installed and to write debug logs. Each parser catches
 * its own exceptions. Callers therefore get a default or partly filled object, an empty list, ""
 * or, from parseContents, null, rather than an exception.
 */
package com.igaworks.adpopcorn.pluslock.json;

import android.content.Context;
import android.content.pm.PackageManager;

import com.igaworks.adpopcorn.pluslock.core2.DebugLog;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.Campaign;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.model.LimitModel;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Builds a ResultModel from a JSON object string. Null input and malformed JSON both return
	 * the untouched new model. Keys are read in the order below, so a value that can't be read as
	 * the requested type stops reading there: earlier fields keep their parsed values and later
	 * ones stay at their defaults.
	 */
	public static ResultModel parseResult(String param) {
		ResultModel resultModel = new ResultModel();
		
		try {
			if (param == null)
				return resultModel;

			JSONObject jObject = new JSONObject(param);
			
			if (jObject.has("IsTest"))
				resultModel.setTest(jObject.getBoolean("IsTest"));
			
			if (jObject.has("Result"))
				resultModel.setResult(jObject.getBoolean("Result"));
			
			if (jObject.has("ResultCode"))
				resultModel.setResultCode(jObject.getInt("ResultCode"));
			
			if (jObject.has("ResultMsg"))
				resultModel.setResultMsg(jObject.getString("ResultMsg"));
			
			if (jObject.has("Gauge"))
				resultModel.setGauge(jObject.getInt("Gauge"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultModel;
	}

	/**
	 * Returns the value of one top-level key as a string. Null input, malformed JSON and a missing
	 * key all give "", so an empty result doesn't tell the caller which case happened, or whether
	 * the stored value was itself empty.
	 */
	public static String getJsonString(String param, String node) {
		
		try {		
			if (param == null)
				return "";		
			
			JSONObject jObject = new JSONObject(param);
			
			if (jObject.has(node))
				return jObject.getString(node);
	
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * Parses a JSON array of ad items into AdItem objects. Only those that pass the install-based
	 * targeting, the type check and the isEncrypted rule below are kept. A failure on the array
	 * itself returns an empty list. The context serves the PackageManager lookups and the debug
	 * logs.
	 */
	public static ArrayList<AdItem> parseCampaigns(Context context, String param, boolean isEncrypted) {

		ArrayList<AdItem> adItemList = new ArrayList<AdItem>();
		// Each item has its own try block, so an item that fails to parse is dropped and the
		// items after it are still read.
		try {

			JSONArray jArray = new JSONArray(param);

			if (jArray == null)
				return adItemList;
			AdItem adItem;

			for (int i = 0; i < jArray.length(); i++) {
				try {
				JSONObject jObject = jArray.getJSONObject(i);
				adItem = new AdItem();

				if (jObject.has("ContentsType") && !jObject.isNull("ContentsType"))
					adItem.setContentsType(jObject.getInt("ContentsType"));

				if (jObject.has("ImageURL") && !jObject.isNull("ImageURL"))
					adItem.setImageUrl(jObject.getString("ImageURL"));

				if (jObject.has("ImpressionURL") && !jObject.isNull("ImpressionURL"))
					adItem.setImpressionUrl(jObject.getString("ImpressionURL"));

				if (jObject.has("InHouseDeepLink") && !jObject.isNull("InHouseDeepLink"))
					adItem.setInHouseDeepLink(jObject.getString("InHouseDeepLink"));

				if (jObject.has("InHouseType") && !jObject.isNull("InHouseType"))
					adItem.setInHouseType(jObject.getInt("InHouseType"));

				if (jObject.has("InHouseAuth") && !jObject.isNull("InHouseAuth"))
					adItem.setInHouseAuth(jObject.getString("InHouseAuth"));

				if (jObject.has("RedirectURL") && !jObject.isNull("RedirectURL"))
					adItem.setRedirectUrl(jObject.getString("RedirectURL"));

				if (jObject.has("RewardQuantity") && !jObject.isNull("RewardQuantity"))
					adItem.setRewardQuantity(jObject.getLong("RewardQuantity"));

				if (jObject.has("ContentsKey") && !jObject.isNull("ContentsKey"))
					adItem.setContentsKey(jObject.getString("ContentsKey"));

				if (jObject.has("HasReward") && !jObject.isNull("HasReward"))
					adItem.setHasReward(jObject.getBoolean("HasReward"));

				if (jObject.has("ClickReportURL") && !jObject.isNull("ClickReportURL"))
					adItem.setClickReportUrl(jObject.getString("ClickReportURL"));

				// viewType is kept in a local because the final add step tests it when isEncrypted
				// is true. It stays 0 when ViewType is absent or JSON null, so such items are
				// treated as viewType 0.
				int viewType = 0;
				if (jObject.has("ViewType") && !jObject.isNull("ViewType")) {
					viewType = jObject.getInt("ViewType");
					adItem.setViewType(viewType);
				}

				if (jObject.has("IconImageURL") && !jObject.isNull("IconImageURL"))
					adItem.setIconImageUrl(jObject.getString("IconImageURL"));

				// Campaign 관련 정보 ////////////
				int type = 0;
				// These three locals carry results from the nested campaign blocks to the final
				// add step. type chooses the install check, predicate records targeting, and
				// packageName is the app tested for types 7 and 6. Without RewardCampaignInfo they
				// stay 0, true and "", so the item passes targeting.
				boolean predicate = true;
				String packageName = "";
				if (jObject.has("RewardCampaignInfo") && !jObject.isNull("RewardCampaignInfo")) {
					// The value is read as a string and parsed again, so it is accepted whether it
					// arrives as a nested object or as a JSON-encoded string.
					String rewardCampaignInfo = jObject.getString("RewardCampaignInfo");

					if (rewardCampaignInfo != null) {
						JSONObject rewardInfo = new JSONObject(rewardCampaignInfo);
						if (rewardInfo != null) {
							if (rewardInfo.has("ParticipationStep") && !rewardInfo.isNull("ParticipationStep"))
								adItem.setParticipationStep(rewardInfo.getString("ParticipationStep"));

							if (rewardInfo.has("RewardCondition") && !rewardInfo.isNull("RewardCondition"))
								adItem.setRewardCondition(rewardInfo.getString("RewardCondition"));

							if (rewardInfo.has("Type") && !rewardInfo.isNull("Type")) {
								type = rewardInfo.getInt("Type");
								adItem.setCampaignType(type);
							}
							if (rewardInfo.has("PackageName") && !rewardInfo.isNull("PackageName")) {
								packageName = rewardInfo.getString("PackageName");
								adItem.setPackageName(packageName);
							}
							if (rewardInfo.has("Auth") && !rewardInfo.isNull("Auth"))
								adItem.setAuth(rewardInfo.getString("Auth"));

							if (rewardInfo.has("CampaignName") && !rewardInfo.isNull("CampaignName"))
								adItem.setCampaignName(rewardInfo.getString("CampaignName"));
							
							// A target list requires at least one of its packages to be installed
							try {
								// predicate ends true only when TargetPackageName is absent, null
								// or empty, or when a listed package is installed; the loop breaks
								// at the first installed one. Example: "com.a, ,com.b" splits into
								// three entries, and trimming leaves "com.a", "" and "com.b". The
								// blank entry is skipped, and the item passes if com.a or com.b is
								// installed. A value of only blanks such as " " leaves predicate
								// false, because no entry is ever checked.
								predicate = true;
								if (rewardInfo.has("TargetPackageName") && !rewardInfo.isNull("TargetPackageName")) {
									String str = rewardInfo.getString("TargetPackageName");

									if (str != null && str.length() > 0) {
										String[] targetPackageNameList = str.split(",");

										if (targetPackageNameList != null && targetPackageNameList.length > 0) {
											predicate = false;
											for (int j = 0; j < targetPackageNameList.length; j++) {
												
												targetPackageNameList[j] = targetPackageNameList[j].trim();
												
												try {
													
													if (targetPackageNameList[j] != null && targetPackageNameList[j].length() > 0) {
														DebugLog.log(context, "JSON2PlusLockConverter", "targetPackage : " + targetPackageNameList[j], 2);
														predicate = isPackageInstalled(context, targetPackageNameList[j]);														
														if (predicate)
															break;
														
													}
													
												} catch (Exception e) {													
													// A lookup that throws counts as not installed, and
													// the loop moves on to the next entry.
													predicate = false;
												}
											}
										}
									}
								}
							} catch (Exception ex) {
							}
							
							// Any installed package of the detarget list excludes the item
							if (predicate) {
								// Entries are split and trimmed as in the target list, and blank
								// ones are skipped. The first installed entry sets predicate false
								// and ends the loop.
								if (rewardInfo.has("DetargetPackageName") && !rewardInfo.isNull("DetargetPackageName")) {
									String str = rewardInfo.getString("DetargetPackageName");

									if (str != null && str.length() > 0) {
										String[] detargetPackageList = str.split(",");

										if (detargetPackageList != null && detargetPackageList.length > 0) {
											for (int j = 0; j < detargetPackageList.length; j++) {
												
												detargetPackageList[j] = detargetPackageList[j].trim();
												
												try {

													if (detargetPackageList[j] != null && detargetPackageList[j].length() > 0) {
														DebugLog.log(context, "JSON2PlusLockConverter", "detargetPackage : " + detargetPackageList[j], 2);
														if (isPackageInstalled(context, detargetPackageList[j])) {
															predicate = false;
															break;														
														}

													}

												} catch (Exception ex) {
													predicate = true;
												}
											}
										}
									}
								}								
							}
								
							// VideoInfo is parsed again from its string form, like
							// RewardCampaignInfo, and becomes the item's Campaign.
							if (rewardInfo.has("VideoInfo") && !rewardInfo.isNull("VideoInfo")) {
								String vInfo = rewardInfo.getString("VideoInfo");
								
								if(vInfo != null){
									JSONObject jData = new JSONObject(vInfo);
									
									if(jData != null){
										Campaign campaign = new Campaign();
										
										if(jData.has("ADType") && !jData.isNull("ADType"))
											campaign.setAdType(jData.getInt("ADType"));
										
										if(jData.has("AverageRating") && !jData.isNull("AverageRating"))
											campaign.setAverageRating(jData.getDouble("AverageRating"));
										
										if(jData.has("ClickAction") && !jData.isNull("ClickAction"))
											campaign.setClickAction(jData.getString("ClickAction"));
										
										if(jData.has("Desc") && !jData.isNull("Desc"))
											campaign.setDesc(jData.getString("Desc"));
										
										if(jData.has("IconImageURL") && !jData.isNull("IconImageURL"))
											campaign.setIconImageUrl(jData.getString("IconImageURL"));
										
										if(jData.has("LandscapeImageURL") && !jData.isNull("LandscapeImageURL"))
											campaign.setLandscapeImageUrl(jData.getString("LandscapeImageURL"));
										
										if(jData.has("Name") && !jData.isNull("Name"))
											campaign.setName(jData.getString("Name"));

										if(jData.has("NumberOfDownloads") && !jData.isNull("NumberOfDownloads"))
											campaign.setNumberOfDownloads(jData.getString("NumberOfDownloads"));

										if(jData.has("PlayType") && !jData.isNull("PlayType"))
											campaign.setPlayType(jData.getInt("PlayType"));
										
										if(jData.has("RedirectURL") && !jData.isNull("RedirectURL"))
											campaign.setRedirectUrl(jData.getString("RedirectURL"));
										
										if(jData.has("VideoURL") && !jData.isNull("VideoURL"))
											campaign.setVideoUrl(jData.getString("VideoURL"));										
										
										if(jData.has("AutoRedirect") && !jData.isNull("AutoRedirect"))
											campaign.setAutoRedirect(jData.getBoolean("AutoRedirect"));
										
										
										// These copies read values already set on adItem, so
										// ContentsKey and ViewType must be parsed before this
										// block. Moving them after it would copy unset values into
										// the campaign.
										campaign.setContentsKey(adItem.getContentsKey());
										campaign.setViewType(adItem.getViewType());
										adItem.setCampaign(campaign);
									}
								}	
							}
								
						}
					}
				}
				
				// InHousePush is parsed again from its string form. Its fields fill the push
				// title, description, validity ticks and event number on the item itself.
				if(jObject.has("InHousePush") && !jObject.isNull("InHousePush")){
					String inHousePush = jObject.getString("InHousePush");
					
					if(inHousePush != null){						
						JSONObject pushInfo = new JSONObject(inHousePush);
						if(pushInfo != null){
							// A JSON null ticks or event number is skipped, as absent.
							if(pushInfo.has("Description"))
								adItem.setPushDescription(pushInfo.getString("Description"));
							
							if(pushInfo.has("Title"))
								adItem.setPushTitle(pushInfo.getString("Title"));
							
							if(pushInfo.has("ValidDateTimeTicks") && !pushInfo.isNull("ValidDateTimeTicks"))
								adItem.setValidDateTimeTicks(pushInfo.getLong("ValidDateTimeTicks"));
							
							if(pushInfo.has("InhouseEventNo") && !pushInfo.isNull("InhouseEventNo"))
								adItem.setInhouseEventNo(pushInfo.getInt("InhouseEventNo"));
						}
					}
				}
				
				if(jObject.has("AppName") && !jObject.isNull("AppName")){
					adItem.setAppName(jObject.getString("AppName"));
				}
				
				if (jObject.has("IsCPMCount") && !jObject.isNull("IsCPMCount")) {
					adItem.setCpmCount(jObject.getBoolean("IsCPMCount"));
				}				
				
				if(jObject.has("IsAlwaysImp") && !jObject.isNull("IsAlwaysImp")){
					adItem.setAlwaysImp(jObject.getBoolean("IsAlwaysImp"));
				}
				
				// A Type here overwrites the one from RewardCampaignInfo, so it decides both the
				// type-16 branch below and the type 7/6 install check at the end.
				if(jObject.has("NonrewardCampaignInfo") && !jObject.isNull("NonrewardCampaignInfo")){
					String ncInfo = jObject.getString("NonrewardCampaignInfo");
					
					if(ncInfo != null){
						JSONObject jData = new JSONObject(ncInfo);
						if(jData != null){
							
							if(jData.has("Type") && !jData.isNull("Type")){
							
								type = jData.getInt("Type");
								adItem.setCampaignType(type);
							}
							
							// When this object has no Type, type still holds the
							// RewardCampaignInfo value. For type 16 a new Campaign replaces any
							// one built from VideoInfo. Its name, icon and description come from
							// the top-level item, not from this object, and unlike the VideoInfo
							// campaign it gets no viewType.
							if(type == 16){
								Campaign campaign = new Campaign();
								
								if(jData.has("AverageRating") && !jData.isNull("AverageRating"))
									campaign.setAverageRating(jData.getDouble("AverageRating"));
								
								if(jData.has("NumberOfDownloads") && !jData.isNull("NumberOfDownloads"))
									campaign.setNumberOfDownloads(jData.getString("NumberOfDownloads"));
								
								if(jData.has("ADType") && !jData.isNull("ADType"))
									campaign.setAdType(jData.getInt("ADType"));
								
								if(jData.has("RedirectURL") && !jData.isNull("RedirectURL"))
									campaign.setRedirectUrl(jData.getString("RedirectURL"));
								
								if(jData.has("VideoURL") && !jData.isNull("VideoURL"))
									campaign.setVideoUrl(jData.getString("VideoURL"));
								
								if(jData.has("LandscapeImageURL") && !jData.isNull("LandscapeImageURL"))
									campaign.setLandscapeImageUrl(jData.getString("LandscapeImageURL"));						
								
								if(jObject.has("AppName") && !jObject.isNull("AppName"))
									campaign.setName(jObject.getString("AppName"));
								
								if(jObject.has("IconImageURL") && !jObject.isNull("IconImageURL"))
									campaign.setIconImageUrl(jObject.getString("IconImageURL"));
								
								if(jObject.has("Desc") && !jObject.isNull("Desc"))
									campaign.setDesc(jObject.getString("Desc"));
								
								campaign.setContentsKey(adItem.getContentsKey());
								adItem.setCampaign(campaign);									
							}
						}
					}
				}
				
				// Only items that pass targeting reach the list. When isEncrypted is true, only
				// viewType 0 items are added.
				if (predicate) {
					// Types 7 and 6 are only added while their package is not installed
					if (type == 7 || type == 6) {
						// The add happens in the catch because getApplicationInfo throws for a
						// package that isn't installed. When packageName is empty no lookup runs
						// and nothing throws, so the item is dropped, just as it is when the
						// lookup succeeds.
						PackageManager pm = context.getPackageManager();
						
						if (packageName != null)	{
							try {

								if (packageName != null && packageName.length() > 0) {
									pm.getApplicationInfo(packageName, 0);
									DebugLog.log(context, "JSON2PlusLockConverter", "Already package installed : " + packageName, 2);

								}

							} catch (Exception ex) {
								if (!isEncrypted) {
									adItemList.add(adItem);
									DebugLog.log(context, "JSON2PlusLockConverter", "Add Install | Execute Type : " + packageName, 2);
								} else {
									
									if(viewType == 0) {
										adItemList.add(adItem);
										DebugLog.log(context, "JSON2PlusLockConverter", "Add Install | Execute Type : " + packageName, 2);
									}
								}

							}
						}
						
					} else {

						if (!isEncrypted || viewType == 0) {							
							adItemList.add(adItem);
						}
					}
				} else {
					// Items that fail targeting are only logged and never reach the list.
					DebugLog.log(context, "JSON2PlusLockConverter", "isTargetSuccess : " + predicate, 2);
				}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

		return adItemList;
	}
	
	
	/**
	 * Reports whether packageName resolves through PackageManager. Any exception gives false, so a
	 * failed lookup and a missing package look the same to callers.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
		
		

	}

	/**
	 * Reads CPH and RPL into a LimitModel. Keys are tested with has only, so a key present with
	 * JSON null makes the numeric getter throw. The catch then returns the model with whatever was
	 * set before that point.
	 */
	public static LimitModel parseLimit(String param) {
		LimitModel limitModel = new LimitModel();

		try {
			JSONObject jObject = new JSONObject(param);

			if (jObject.has("CPH"))
				limitModel.setCph(jObject.getInt("CPH"));

			if (jObject.has("RPL"))
				limitModel.setRpl(jObject.getLong("RPL"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return limitModel;
	}

	/**
	 * Unlike the other parsers, this returns null on any failure, including malformed JSON or a
	 * value of the wrong type. Partly parsed fields are discarded, and callers must check for null
	 * before use.
	 */
	public static ContentsModel parseContents(String param) {
		ContentsModel contentsModel = new ContentsModel();

		try {
			JSONObject jObject = new JSONObject(param);

			if (jObject.has("Contents"))
				contentsModel.setContents(jObject.getString("Contents"));

			if (jObject.has("ContentsRollingOrder"))
				contentsModel.setContentsRollingOrder(jObject.getString("ContentsRollingOrder"));

			if (jObject.has("Gauge"))
				contentsModel.setGauge(jObject.getInt("Gauge"));

			if (jObject.has("HasGauge"))
				contentsModel.setHasGauge(jObject.getBoolean("HasGauge"));

			if (jObject.has("ValidDateTimeTicks"))
				contentsModel.setValidDateTimeTicks(jObject.getLong("ValidDateTimeTicks"));

			if (jObject.has("RPL") && !jObject.isNull("RPL"))
				contentsModel.setRpl(jObject.getLong("RPL"));

			if (jObject.has("MaxGaugeReward") && !jObject.isNull("MaxGaugeReward"))
				contentsModel.setMaxGaugeReward(jObject.getString("MaxGaugeReward"));

			if (jObject.has("RewardUnit") && !jObject.isNull("RewardUnit"))
				contentsModel.setRewardUnit(jObject.getString("RewardUnit"));

			// setDefaultImg is called on every model this method returns. The built-in address is
			// used when DefaultImg is missing or JSON null.
			String defaultImg = "http://static.cdn.example/lockscreen/default/lockscreen_default.png";
			if (jObject.has("DefaultImg") && !jObject.isNull("DefaultImg"))
				defaultImg = jObject.getString("DefaultImg");
					
			contentsModel.setDefaultImg(defaultImg);

			if (jObject.has("CommonAuth") && !jObject.isNull("CommonAuth"))
				contentsModel.setCommonAuth(jObject.getString("CommonAuth"));

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return contentsModel;
	}
	
	/**
	 * Fills a RewardHistoryModel from Gauge, Point, Unit and HasGauge, skipping keys that are
	 * missing or JSON null. Failures are swallowed without logging. Malformed input yields a model
	 * with default values, and a type error midway keeps the fields read before it.
	 */
	public static RewardHistoryModel parseRewardHistory(String param) {
		RewardHistoryModel rewardHistoryModel = new RewardHistoryModel();

		try {
			JSONObject jObject = new JSONObject(param);

			if (jObject.has("Gauge") && !jObject.isNull("Gauge"))
				rewardHistoryModel.setGauge(jObject.getInt("Gauge"));

			if (jObject.has("Point") && !jObject.isNull("Point"))
				rewardHistoryModel.setPoint(jObject.getString("Point"));

			if (jObject.has("Unit") && !jObject.isNull("Unit"))
				rewardHistoryModel.setUnit(jObject.getString("Unit"));

			if (jObject.has("HasGauge") && !jObject.isNull("HasGauge"))
				rewardHistoryModel.setHasGauge(jObject.getBoolean("HasGauge"));

		} catch (Exception ex) {
		}

		return rewardHistoryModel;
	}


}
