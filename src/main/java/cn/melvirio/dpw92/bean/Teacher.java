/*
 * Plain holder of string fields only, every one starting null, including values that read like
 * numbers such as price, hots, views and maxmember.
 */
package cn.melvirio.dpw92.bean;

public class Teacher {
	public String id;
	public String uid;
	public String info;
	public String title;
	public String address;
	public String pic;
	public String addtime;
	public String type;
	public String area;
	public String dzusername;
	/**
	 * favorited is a string here, while Music and Video declare it as an int, so code shared
	 * across these beans can't treat it the same way.
	 */
	public String favorited;
	public String id2;
	public String title2;
	public String fengge;
	public String pic2;
	public String location;
	public String province;
	public String worker;
	public String website;
	public String daoshi;
	public String city;
	/**
	 * Parsing price or similar fields with Integer.parseInt throws NumberFormatException when the
	 * value is null or not numeric.
	 */
	public String price;
	public String enname;
	public String otherprice;
	public String qq;
	public String youku;
	public String comments;
	public String daoshiarea;
	public String discount;
	public String username;
	public String maxmember;
	public String hots;
	public String cnname;
	public String duration;
	public String favorites;
	public String tel;
	public String jigou;
	public String earnest;
	public String pic_s;
	public String views;
	public String freehomedesc;
	public String liked;
	public String yiname;
	public String sharetext;
	public String sharetitle;
	public String shareurl;
	public String bgpic;
	public String sharepic;
	public String mobile;
	public String email;
	public String city2;
	public String priceruler;
	public String otherdesc;
	public String otherdiscount;
	public String subinfo;
}
