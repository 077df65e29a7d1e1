/*
 * Builds every server endpoint as a static string from one base script address plus module, mod
 * and ac query parameters. Most entries are fixed URLs, but ALLDATA_URL, HOTALBUM_URL and
 * HOTLEARNING_URL are String.format templates whose %s slots the caller fills. ALLDATA_URL takes
 * its arguments in the order module, mod, ac, as the comment and report popups do with
 * "commentpost" and "commentreport". The fields are public and not final, so any class can
 * reassign them.
 */
package cn.melvirio.dpw92.contact;

public class NetConstant {
	 /**域名*/
	public static String BASE_URL = "http://www.dance-portal.example/source/plugin/appdance/mobile.php";
	public static String tokenId = "ybd_android";
	
	/**
	 * Each URL is concatenated once when the class initializes, so reassigning BASE_URL later
	 * leaves this and every derived URL on the old value; this one builds the same string as
	 * AD_URL.
	 */
	public static String SPALISH_AD_URL = BASE_URL+"?module=ad";
	//************************************************ 登陆,修改用户信息等 ************************************************//
	public static String LOGIN_URL = BASE_URL+"?module=member&ac=login";
	public static String REGIST_URL = BASE_URL+"?module=member&ac=reg";
	/**
	 * Builds the same changeface address as CHANGFACE_URL, so both fields reach one endpoint.
	 */
	public static String CHANGEAVA_URL = BASE_URL+"?module=member&ac=changeface";
	public static String USERINFO_URL = BASE_URL+"?module=member&ac=getuserinfo";
	public static String CHANGEUSERINFO_URL = BASE_URL+"?module=member&ac=change";
	public static String CHANGFACE_URL = BASE_URL+"?module=member&ac=changeface";
	//************************************************ 首页的各种获取数据链接 ************************************************//
	
	/**共同总链接*/
	public static String ALLDATA_URL = BASE_URL +"?module=%s&mod=%s&ac=%s";
	/** 获取首页数据*/
	public static String HOMEDATA_URL = BASE_URL + "?module=index&ac=index";
	/** 获取舞码的数据*/
	public static String VKUDATA_URL = BASE_URL + "?module=vku&mod=index&ac=index";
	/** 获取专辑的数据*/
	public static String ALBUMDATA_URL = BASE_URL + "?module=mku&mod=index&ac=index";
	/** 获取培训的数据*/
	public static String PX_URL = BASE_URL + "?module=px&mod=index&ac=index";

	
	/**获取舞码视频热门*/
	public static String HOTURL = BASE_URL + "?module=vku&mod=video&ac=toplist";
	/**获取专辑分类热门链接*/
	public static String HOTALBUM_URL = BASE_URL + "?module=mku&mod=%s&ac=toplist";
	/**获取培训分类热门链接*/
	public static String HOTLEARNING_URL = BASE_URL + "?module=px&mod=%s&ac=toplist";
	/**获取视频详情*/
	public static String VKDETAIL_URL = BASE_URL + "?module=vku&mod=video&ac=view";
	/**
	 * Identical to VKDETAIL_URL: both request ac=view on the vku video mod.
	 */
	public static String VKCOLLECT_URL = BASE_URL + "?module=vku&mod=video&ac=view";
	//************************************************  获取消息通知以及是否已读链接 ************************************************//
	/**获取消息通知*/
	public static String NOTICE_URL = BASE_URL + "?module=notice&ac=mylist";
	/**设置消息已读*/
	public static String ISREAD_URL = BASE_URL + "?module=notice&ac=setread";
	/**
	 * Asks for the unread notice count through ac=newcount. NOTICE_URL fetches the list itself,
	 * and ISREAD_URL marks items read.
	 */
	public static String NOREAD_URL = BASE_URL + "?module=notice&ac=newcount";
	
	//************************************************  上传文件的链接 ************************************************//
	public static String UPLOAD_URL = BASE_URL + "?module=fileupload&ac=upfile";
	
	//************************************************  获取广告链接 ************************************************//
	public static String AD_URL = BASE_URL + "?module=ad";
	/**意见反馈*/
	public static String FEEDBACK_URL = BASE_URL + "?module=config&ac=report";
	/**基本的网络请求    系统配置*/
	public static String SYS_URL = BASE_URL + "?module=config&ac=index";
	/**获取wm栏目分类*/
	public static String CATEGORY_URL2 = BASE_URL + "?module=vku&mod=video&ac=getsortmain";
	/**删除wm栏目下视频*/
	public static String DELETEVIDEO_URL = BASE_URL + "?module=vku&mod=video&ac=remove";
	/**删除mku栏目下单曲*/
	public static String DELETEMUSCI_URL = BASE_URL + "?module=mku&mod=music&ac=remove";
	/**获取验证码*/
	public static String GETMSGCODE_URL = BASE_URL + "?module=sms&ac=getcode";
	
	/**qq登陆链接*/
	public static String QQLOGIN_URL = BASE_URL +"?module=member&ac=qqlogin";
	
	
	
}
