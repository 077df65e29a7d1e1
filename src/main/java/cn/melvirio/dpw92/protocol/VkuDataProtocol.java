/*
 * Assembles the data for the micro-lesson view page into a VkDataBean: the adList array, then a
 * featured section from videoList, then one section per newList entry. Unlike the detail parsers,
 * any JSONException makes getVkuData return null rather than a partial bean. getVideo1 must run
 * before getVideo2, because it creates info.videos and getVideo2 only appends to that list, so the
 * featured section is first in any returned bean.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.bean.Ad;
import cn.melvirio.dpw92.bean.Video;
import cn.melvirio.dpw92.bean.VkDataBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkuDataProtocol {
	/**
	 * 获得微课视界页面的各种数据
	 */
	public VkDataBean getVkuData(JSONObject json) {
		VkDataBean vkData = new VkDataBean();
		try {
			getAd(vkData, json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			getVideo1(vkData, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			getVideo2(vkData, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return vkData;
	}

	private void getVideo2(VkDataBean info, JSONObject json) throws JSONException {
		JSONArray newList = json.getJSONArray("newList");
		for (int i = 0; i < newList.length(); i++) {
			JSONObject sectionJson = newList.getJSONObject(i);
			VkDataBean.VideoList section = info.new VideoList();
			section.title = sectionJson.getString("titleText");
			section.more = sectionJson.getString("moreText");
			// sid is parsed with Integer.parseInt; a NumberFormatException is not a JSONException,
			// so the catch blocks in getVkuData do not handle it and it propagates to the caller.
			section.sid = Integer.parseInt(sectionJson.getString("sid"));
			section.videoList = new ArrayList<Video>();
			JSONArray jsonArray = sectionJson.getJSONArray("data");
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				// The first data item becomes the section's only Ad, titled with title plus
				// wuzhetag and given mod "video"; later items become videos. A data array of 5
				// gives 1 ad and 4 videos, and an empty array leaves adList unassigned.
				if (j == 0) {// 第一个是广告
					section.adList = new ArrayList<Ad>();
					Ad ad = new Ad();
					ad.pic = jsonObject.getString("pic");
					ad.title = jsonObject.getString("title") + "——"
							+ jsonObject.getString("wuzhetag");
					ad.id = jsonObject.getString("id");
					ad.mod = "video";
					section.adList.add(ad);
				} else {// 视频
					Video v = new Video();
					v.id = jsonObject.getString("id");
					v.uid = jsonObject.getString("uid");
					v.title = jsonObject.getString("title");
					v.pic = jsonObject.getString("pic");
					v.wuzhetag = jsonObject.getString("wuzhetag");
					section.videoList.add(v);
				}
			}
			info.videos.add(section);
		}
	}

	private void getVideo1(VkDataBean info, JSONObject json) throws JSONException {
		JSONObject videoList = json.getJSONObject("videoList");
		info.videos = new ArrayList<VkDataBean.VideoList>();
		JSONArray jsonArray = videoList.getJSONArray("data");
		VkDataBean.VideoList section = info.new VideoList();
		section.title = videoList.getString("titleText");
		section.more = videoList.getString("moreText");
		// The featured section takes its sid from typeid, while newList sections use sid.
		section.sid = Integer.parseInt(videoList.getString("typeid"));
		section.videoList = new ArrayList<Video>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Video video = new Video();
			video.id = jsonObject.getString("id");
			video.uid = jsonObject.getString("uid");
			video.title = jsonObject.getString("title");
			video.pic = jsonObject.getString("pic");
			video.wuzhetag = jsonObject.getString("wuzhetag");
			section.videoList.add(video);
		}
		info.videos.add(section);
	}

	private void getAd(VkDataBean vkData, JSONObject json)
			throws JSONException {
		// Each ad needs all six keys as strings; a missing key ends the whole parse with null.
		vkData.adList = new ArrayList<Ad>();
		JSONArray adList = json.getJSONArray("adList");
		for (int i = 0; i < adList.length(); i++) {
			JSONObject adInfo = adList.getJSONObject(i);
			Ad ad = new Ad();
			ad.pic = adInfo.getString("pic");
			ad.url = adInfo.getString("url");
			ad.title = adInfo.getString("title");
			ad.mod = adInfo.getString("mod");
			ad.id = adInfo.getString("id");
			ad.module = adInfo.getString("module");
			vkData.adList.add(ad);
		}
	}
}
