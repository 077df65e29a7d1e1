/*
 * 替代舞蹈门户后台的账户部分（mobile.php 的 member、sms、notice 和 config/report）：
 * 登录（密码要对）、QQ登录、短信验证码、注册（用户名不能重）、改资料、改密码、按用户名和它的手机重置密码、
 * 头像（存下后当用户的face给出）、用户资料、每个用户的通知和已读、意见反馈。
 * 用户在 user 表，通知在 notice 表（new 是1就是未读），反馈存进 feedback 表，验证码按手机号存进 sms 表。
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.Req;

final class AccountApi {

	/** 登录、注册、QQ登录回答的用户资料 */
	private static final String USER_FIELDS = "uid,email,username,gender,mobile,resideprovince,residecity,qq,face,role";
	/** 改资料时能改的列 */
	private static final String[] PROFILE = { "email", "mobile", "gender", "resideprovince", "residecity", "qq", "role" };
	private static final SecureRandom random = new SecureRandom();

	private AccountApi() {
	}

	static void register(Map<String, DanceApi.Api> apis) {
		apis.put("config//report", AccountApi::feedback);
		apis.put("member//login", AccountApi::login);
		apis.put("member//qqlogin", AccountApi::qqlogin);
		apis.put("sms//getcode", AccountApi::getcode);
		apis.put("member//reg", AccountApi::reg);
		apis.put("member//change", AccountApi::change);
		apis.put("member//changeface", AccountApi::changeface);
		apis.put("member//getuserinfo", AccountApi::userinfo);
		apis.put("notice//mylist", AccountApi::notices);
		apis.put("notice//setread", AccountApi::setread);
		apis.put("notice//newcount", AccountApi::newcount);
	}

	// ---------------------------------------------------------------- 登录、注册

	/** E4 用户名和密码登录 */
	private static Object login(Req r) {
		if (r.p("username").isEmpty() || r.p("password").isEmpty()) {
			return DanceApi.fail("用户名和密码不能为空");
		}
		Map<String, String> u = byName(r.p("username"));
		if (u == null || u.get("password").isEmpty() || !u.get("password").equals(r.p("password"))) {
			return DanceApi.fail("用户名或密码错误");
		}
		return user("登录成功", u);
	}

	/** E5 QQ登录：这个openid第一次来就给它开一个账户 */
	private static Object qqlogin(Req r) {
		String openid = r.p("openid");
		if (openid.isEmpty()) {
			return DanceApi.fail("qq授权失败");
		}
		Map<String, String> u = DanceApi.first(DanceApi.store().where("user", "openid", openid));
		if (u == null) {
			u = newUser("", "", "");
			u.put("username", "QQ用户" + u.get("uid"));
			u.put("openid", openid);
		}
		return user("登录成功", u);
	}

	/** E6 短信验证码：每次新做一个六位数，按手机号存下，也回给客户端 */
	private static Object getcode(Req r) {
		String mobile = r.p("mobile").trim();
		if (mobile.isEmpty()) {
			return DanceApi.fail("手机号不能为空");
		}
		Map<String, String> sms = new LinkedHashMap<String, String>();
		sms.put("mobile", mobile);
		sms.put("code", String.format("%06d", random.nextInt(1000000)));
		sms.put("addtime", DanceApi.now());
		DanceApi.store().rows("sms").add(sms);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("code", sms.get("code"));
		return DanceApi.envelope(1, "验证码已发送", data);
	}

	/** E7 注册：用户名3-15个字，密码6-25位，用户名不能已有人用 */
	private static Object reg(Req r) {
		String username = r.p("username").trim();
		String password = r.p("password");
		if (username.length() < 3 || username.length() > 15) {
			return DanceApi.fail("请输入3-15的用户名");
		}
		if (password.length() < 6 || password.length() > 25) {
			return DanceApi.fail("请输入6-25位密码");
		}
		if (r.p("mobile").isEmpty()) {
			return DanceApi.fail("手机号不能为空");
		}
		if (byName(username) != null) {
			return DanceApi.fail("用户名已存在");
		}
		return user("注册成功", newUser(username, password, r.p("mobile")));
	}

	// ---------------------------------------------------------------- 资料、密码、头像

	/** E8 一个接口三种用法：重置密码（ignoreoldpw=1，用户名和它的手机号）、改密码（要原密码）、改资料 */
	private static Object change(Req r) {
		if ("1".equals(r.p("ignoreoldpw"))) {
			Map<String, String> u = byName(r.p("username"));
			if (u == null || u.get("mobile").isEmpty() || !u.get("mobile").equals(r.p("mobile"))) {
				return DanceApi.fail("用户名和手机号不符");
			}
			if (r.p("newpassword").isEmpty()) {
				return DanceApi.fail("密码不能为空");
			}
			u.put("password", r.p("newpassword"));
			return done("密码重置成功");
		}
		Map<String, String> u = byUid(r.p("uid"));
		if (u == null) {
			return DanceApi.fail("请先登录");
		}
		if (r.get("newpassword") != null) {
			if (u.get("password").isEmpty() || !u.get("password").equals(r.p("password"))) {
				return DanceApi.fail("原密码错误");
			}
			if (r.p("newpassword").isEmpty()) {
				return DanceApi.fail("新密码不能为空");
			}
			u.put("password", r.p("newpassword"));
			return done("密码修改成功");
		}
		for (String f : PROFILE) {
			if (r.get(f) != null) {
				u.put(f, r.p(f).trim());
			}
		}
		return done("资料修改成功");
	}

	/** E9 头像：存下上传的图，用户的face指向它 */
	private static Object changeface(Req r) throws IOException {
		Map<String, String> u = byUid(r.p("uid"));
		if (u == null) {
			return DanceApi.fail("请先登录");
		}
		BackendServer.Upload pic = r.files.get("facepic");
		if (pic == null || pic.data.length == 0) {
			return DanceApi.fail("请选择头像");
		}
		int dot = pic.filename.lastIndexOf('.');
		String ext = dot < 0 ? ".png" : pic.filename.substring(dot).toLowerCase();
		String path = "data/attachment/avatar/" + u.get("uid") + "_" + System.currentTimeMillis() + ext;
		File f = new File(Media.dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), pic.data);
		u.put("face", path);
		return done("头像修改成功");
	}

	/** E10 用户资料；field1 是身份 */
	private static Object userinfo(Req r) {
		Map<String, String> u = byUid(r.p("uid"));
		if (u == null) {
			return DanceApi.fail("没有这个用户");
		}
		Map<String, Object> data = DanceApi.item("user", u, "email,mobile,resideprovince,residecity,qq,gender");
		data.put("face", Media.url(DanceApi.BASE, u.get("face")));
		data.put("field1", u.get("role"));
		return DanceApi.ok(data);
	}

	// ---------------------------------------------------------------- 通知、反馈

	/** E11 我的通知，新的在前，分页 */
	private static Object notices(Req r) {
		List<Map<String, String>> rows = DanceApi.store().where("notice", "uid", r.p("uid"));
		DanceApi.sort(rows, "addtime");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> n : DanceApi.page(rows, r)) {
			list.add(DanceApi.item("notice", n, "author,note,id,new,addtime"));
		}
		return DanceApi.ok(list);
	}

	/** E12 标成已读：ids 是逗号分开的通知id，只改自己的 */
	private static Object setread(Req r) {
		List<String> ids = Arrays.asList(r.p("ids").split(","));
		for (Map<String, String> n : DanceApi.store().where("notice", "uid", r.p("uid"))) {
			if (ids.contains(n.get("id"))) {
				n.put("new", "0");
			}
		}
		return done("成功");
	}

	/** E13 未读通知数 */
	private static Object newcount(Req r) {
		int count = 0;
		for (Map<String, String> n : DanceApi.store().where("notice", "uid", r.p("uid"))) {
			if ("1".equals(n.get("new"))) {
				count++;
			}
		}
		return DanceApi.ok(String.valueOf(count));
	}

	/** E3 意见反馈：内容和手机号都要有，内容最多500字 */
	private static Object feedback(Req r) {
		String message = r.p("message").trim();
		if (message.isEmpty() || message.length() > 500) {
			return DanceApi.fail("请填写500字以内的意见");
		}
		if (r.p("mobile").trim().isEmpty()) {
			return DanceApi.fail("请填写手机号码");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("uid", r.p("uid"));
		row.put("username", r.p("username"));
		row.put("message", message);
		row.put("mobile", r.p("mobile").trim());
		row.put("addtime", DanceApi.now());
		DanceApi.store().rows("feedback").add(row);
		return done("提交成功");
	}

	// ---------------------------------------------------------------- 共用

	/** 回答用户资料，face 是完整地址 */
	private static Object user(String msg, Map<String, String> u) {
		Map<String, Object> data = DanceApi.item("user", u, USER_FIELDS);
		data.put("face", Media.url(DanceApi.BASE, u.get("face")));
		return DanceApi.envelope(1, msg, data);
	}

	private static Object done(String msg) {
		return DanceApi.envelope(1, msg, new ArrayList<Object>());
	}

	/** 新用户，uid 是最大的加一，其余资料是空的（性别0是没填） */
	private static Map<String, String> newUser(String username, String password, String mobile) {
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("uid", DanceApi.store().nextId("user", "uid"));
		u.put("username", username);
		u.put("password", password);
		u.put("mobile", mobile);
		u.put("email", "");
		u.put("gender", "0");
		u.put("resideprovince", "");
		u.put("residecity", "");
		u.put("qq", "");
		u.put("face", "");
		u.put("role", "");
		u.put("openid", "");
		DanceApi.store().rows("user").add(u);
		return u;
	}

	/** 用户，uid 为空或没有这个用户时是null */
	static Map<String, String> byUid(String uid) {
		return uid.isEmpty() ? null : DanceApi.first(DanceApi.store().where("user", "uid", uid));
	}

	private static Map<String, String> byName(String username) {
		return username.isEmpty() ? null : DanceApi.first(DanceApi.store().where("user", "username", username));
	}

}
