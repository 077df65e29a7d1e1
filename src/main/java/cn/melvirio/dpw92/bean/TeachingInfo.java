/*
 * Bundles one Teacher and a UserBean with a Critical list and three Teacher lists.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class TeachingInfo {
	public Teacher info;
	public UserBean userInfo;
	public List<Critical> commentList;
	public List<Teacher> kechengList;
	public List<Teacher> jigouList;
	public List<Teacher> daoshiList;
}
