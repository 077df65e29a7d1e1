/*
 * Turns a teaching-detail JSON response into a TeachingInfo. getTeachDetail reads three sections,
 * the xInfo object, the jigouList array and the commentList object, each through its own helper
 * inside its own try block. A JSONException in one section is printed and stops only that section,
 * so the returned object can be partly filled but is never null. getTeachingInfo does most of the
 * work: it reads mostly with optString, so absent keys become empty strings, and builds display
 * strings such as location, duration and a discount description from several raw fields.
 */
package cn.melvirio.dpw92.protocol;

import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.bean.Teacher;
import cn.melvirio.dpw92.bean.TeachingInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingProtocol {
	/**
	 * 类 描  述：教学详情
	 */
	public TeachingInfo getTeachDetail(JSONObject json) {
		TeachingInfo info = new TeachingInfo();
		try {
			getTeachingInfo(info, json.getJSONObject("xInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			getJigouListInfo(info,json.getJSONArray("jigouList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			getCommentListInfo(info,json.getJSONObject("commentList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}

	private void getCommentListInfo(TeachingInfo info, JSONObject json) throws JSONException {
		// The list is created before "data" is read, so a commentList object without a data array
		// still yields an empty, non-null list; if an item fails partway through, the items
		// already added stay in the list.
		info.commentList = new ArrayList<Critical>();
		JSONArray jsonArr = json.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObj = jsonArr.getJSONObject(i);
			Critical critical = new Critical();
			critical.face = jsonObj.getString("face");
			critical.id = jsonObj.getString("id");
			critical.username = jsonObj.getString("username");
			critical.title = jsonObj.getString("title");
			critical.msg = jsonObj.getString("msg").replace("[/quote]", "\n\n").replace("[quote]", "回复");
			critical.addtime = jsonObj.getString("addtime");
			critical.likes = jsonObj.getString("likes");
			critical.fromclient = jsonObj.getString("fromclient");
			// moreText comes from the enclosing commentList object, not from the item, so every
			// Critical gets the same value.
			critical.moreText = json.getString("moreText");
			info.commentList.add(critical);
		}
	}

	private void getJigouListInfo(TeachingInfo info,JSONArray array) throws JSONException {
		// Every item needs id, title and pic as strings; a missing key ends the loop, and the
		// earlier teachers are kept.
		info.jigouList = new ArrayList<Teacher>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Teacher t = new Teacher();
			t.id = obj.getString("id");
			t.title = obj.getString("title");
			t.pic = obj.getString("pic");
			info.jigouList.add(t);
		}
	}

	private void getTeachingInfo(TeachingInfo info,JSONObject obj) throws JSONException {
		info.info = new Teacher();
		info.info.pic = obj.optString("pic");
		info.info.title = obj.optString("title");
		info.info.username = obj.optString("username");
		info.info.addtime = obj.optString("addtime");
		
		info.info.subinfo = BaseApplication.imgStyle + obj.optString("subinfo");
		
		info.info.info = BaseApplication.imgStyle + obj.optString("info");
		info.info.bgpic = obj.optString("bgpic");
		info.info.shareurl = obj.optString("shareurl");
		info.info.sharetitle = obj.optString("sharetitle");
		info.info.sharetext = obj.optString("sharetext");
		info.info.sharepic = obj.optString("sharepic");
		info.info.location = obj.optString("province")+ obj.optString("city");
		//获取到是机构的 代理人
		try {
			info.info.dzusername = obj.getString("dzusername");
		} catch (JSONException e) {
			info.info.dzusername = obj.getString("worker");
		}
		info.info.mobile = obj.optString("mobile");
		info.info.tel = obj.optString("tel");
		info.info.qq = obj.optString("qq");
		info.info.email = obj.optString("email");
		
		info.info.liked = obj.optString("liked");
		info.info.favorited= obj.optString("favorited");
		
		info.info.daoshi = obj.optString("daoshi");
		info.info.jigou = obj.optString("jigou");
		
		info.info.area = obj.optString("province")+" - "+obj.optString("city");
		// A longtime of "0" shows the fromdate to todate range; any other value, including a
		// missing key that optString turns into "", shows the fixed long-term text.
		if(obj.optString("longtime").equals("0")) {
			info.info.duration = obj.optString("fromdate")+" 至 "+obj.optString("todate");
		}else {
			info.info.duration = "长期有效";
		}
		info.info.price = obj.optString("price") +" / "+obj.optString("unit");
		info.info.priceruler = obj.optString("priceruler");
		
		String discount=obj.optString("discount");
		StringBuilder disBuffer=new StringBuilder();
		// priceruler selects how discount is rendered: "1" gives the none text, "2" and "3" split
		// discount into semicolon-separated entries of comma-separated value pairs for one of two
		// templates, and any other value leaves the description empty.
		if("1".equals(info.info.priceruler)){
			disBuffer.append("无");
		}else if("2".equals(info.info.priceruler)){
			String text="前%s名优惠%s元。";
			// For example, discount "10,50;20,30" gives two entries, formatted with 10 and 50,
			// then with 20 and 30, and joined by a full-width comma.
			String[] temp=discount.split(";");
			for(int i=0;i<temp.length;i++){
				String[] t=temp[i].split(",");
				if(disBuffer.length()>0){
					disBuffer.append("，");
				}
				try {
					// An entry without a comma leaves t with one element, so t[1] throws, and the
					// loop appends the none text and stops; an empty discount therefore yields
					// just that text.
					disBuffer.append(String.format(text, t[0],t[1]));
				} catch (Exception e) {
					disBuffer.append("无");
					break;
				}
			}
		}else if("3".equals(info.info.priceruler)){
			String text="%s前报名%s元。";
			System.out.println("discount"+discount);
			String[] temp=discount.split(";");
			for(int i=0;i<temp.length;i++){
				String[] t=temp[i].split(",");
				if(disBuffer.length()>0){
					disBuffer.append("，");
				}
				try {
					disBuffer.append(String.format(text, t[0],t[1]));
				} catch (Exception e) {
					disBuffer.append("无");
					break;
				}
			}
		}
		info.info.discount = disBuffer.toString();
		
		info.info.otherdiscount = obj.optString("otherdiscount");
		info.info.maxmember = obj.optString("maxmember");
		// The parentheses are added even when otherdesc is absent, giving "()".
		info.info.otherdesc = "("+obj.optString("otherdesc")+")";
		info.info.otherprice = obj.optString("otherprice");
		info.info.freehomedesc = obj.optString("freehomedesc");
		info.info.views = obj.optString("views");
		info.info.favorites = obj.optString("favorites");
		info.info.earnest = obj.optString("earnest");
		info.info.comments = obj.optString("comments", "0");
		info.info.fengge = obj.optString("fengge");
		info.info.daoshiarea = obj.optString("province")+" - "+obj.optString("city")+" - "+obj.optString("district");
		info.info.website = obj.optString("website");
		info.info.youku = obj.optString("youku");
		info.info.address = obj.optString("address");
		info.info.worker = obj.optString("worker");
	}
	
}
