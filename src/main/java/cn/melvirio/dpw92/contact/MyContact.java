/*
 * Holds the SharedPreferences file name and the key strings other classes use to cache each view's
 * data and the login flag.
 */
package cn.melvirio.dpw92.contact;

public class MyContact {
    
	//缓存SharedPreferences连接常量
	public static final String BELLY_SP_CONFIG = "belly_config";
	public static final String FIRSTVIEWDATA = "firstview_data";
	public static final String SECONDVIEWDATA = "secondview_data";
	public static final String THRIDIEWDATA = "thirdview_data";
	public static final String FOURTHVIEWDATA = "fourthview_data";
	public static final String KEY_IS_LOGIN = "isLogin";
	
}
