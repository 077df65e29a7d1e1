/*
 * Drives the account screens end to end under Robolectric against the test server, which is
 * started before every test. Each test launches a screen through the Host rule, types into fields,
 * clicks, and waits for the toast or the activity that should follow. It then checks
 * BaseApplication's static userID and username and the belly_config preferences. The helpers
 * login, register, smsStep and codeStep chain in the order the screens open (Regist1, Regist2,
 * then Regist3 or ResetPwdActivity), so each one expects h.top() to be the screen it starts from.
 * fresh and freshTel supply names and numbers no earlier call produced, because registration
 * refuses a name that is already taken.
 */
package cn.melvirio.dpw92;

import static host.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.melvirio.dpw92.activity.FixPwdActivity;
import cn.melvirio.dpw92.activity.LoginActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.MyAlbumListActivity;
import cn.melvirio.dpw92.activity.MyUpListActivity;
import cn.melvirio.dpw92.activity.MyUpMusicListActivity;
import cn.melvirio.dpw92.activity.Regist1Activity;
import cn.melvirio.dpw92.activity.Regist2Activity;
import cn.melvirio.dpw92.activity.Regist3Activity;
import cn.melvirio.dpw92.activity.ResetPwdActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import com.tencent.tauth.Tencent;
import host.Host;

/** Jobs 20-24 and 30: login, QQ login, registration, password reset and change; the steps MeTabTest shares. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Static counter appended to every generated name and number, so two calls made in the same
	 * millisecond still differ.
	 */
	private static final AtomicInteger serial = new AtomicInteger();
	@Rule
	public final Host h = new Host();

	@Before
	public void server() {
		// Every test reaches the server, so it is started before each one.
		Host.startServer();
	}

	/** A username nobody has used in this JVM. */
	static String fresh(String prefix) {
		// Takes the millisecond clock modulo 10^7 (at most seven digits) and appends the counter.
		// For example, prefix "reg", a clock remainder of 1234567 and a counter of 5 give
		// "reg12345675".
		return prefix + (System.currentTimeMillis() % 10000000) + serial.incrementAndGet();
	}

	/** A phone number no earlier test asked a code for. */
	static String freshTel() {
		// Microseconds from nanoTime plus the counter, taken modulo 10^8 and zero-padded to eight
		// digits, so the result is always eleven digits starting with 138. For example, a
		// remainder of 42 gives 13800000042.
		return "138" + String.format("%08d", (System.nanoTime() / 1000 + serial.incrementAndGet()) % 100000000);
	}

	static String toast() {
		// Only the latest toast is read, so a check made after several clicks sees only the last
		// one.
		return ShadowToast.getTextOfLatestToast();
	}

	void click(int id) {
		// The view is looked up on whatever activity is on top when the call is made, so the id
		// must belong to that screen. The step afterwards lets later checks see what the click led
		// to.
		h.top().findViewById(id).performClick();
		h.step();
	}

	/** Clicks and waits for the toast the click leads to. */
	void clickFor(int id, String toast) {
		h.tap(h.top().findViewById(id), toast);
	}

	/** Job 20 as the user does it: the login screen, the two fields, the button. */
	MainActivity login(String name, String pwd) {
		// Always starts from a freshly launched LoginActivity, so whatever screen is on top before
		// does not matter.
		h.launch(LoginActivity.class);
		type(h.top(), R.id.et_username, name);
		type(h.top(), R.id.et_pwd, pwd);
		click(R.id.btn_login);
		// Allows up to ten seconds for the server's answer to replace the login screen with
		// MainActivity; the test fails if it never does.
		assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		return (MainActivity) h.top();
	}

	/** Job 23 from the login screen's link on: phone, SMS code, name and password. */
	MainActivity register(String tel, String name, String pwd) {
		// tv_regist is the login screen's link that opens Regist1, which smsStep asserts is on
		// top.
		h.launch(LoginActivity.class);
		click(R.id.tv_regist);
		smsStep(tel);
		type(h.top(), R.id.et_regist_nickname, name);
		type(h.top(), R.id.et_regist_setpwd, pwd);
		click(R.id.btn_regist_finish);
		assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		return (MainActivity) h.top();
	}

	/** Regist1 with the phone, then the code step. */
	void smsStep(String tel) {
		// Precondition: Regist1 is on top, and a valid number plus one click must bring Regist2
		// up.
		assertTrue(h.top() instanceof Regist1Activity);
		type(h.top(), R.id.et_user_tel, tel);
		click(R.id.btn_regist_next);
		assertTrue(h.top() instanceof Regist2Activity);
		codeStep();
	}

	/** The code the server's answer gave Regist2 (the one the phone receives); before that, its placeholder. */
	static String code(Activity a) {
		// msgcode is private and never shown on screen, so it is read by reflection. codeStep
		// compares it before and after the request to tell when the answer has arrived.
		return ReflectionHelpers.getField(a, "msgcode");
	}

	/** Regist2: asks for a code and types the one that came. */
	void codeStep() {
		Activity a = h.top();
		// Kept so that the wait below can tell when the server's answer has replaced the field's
		// earlier value.
		String before = code(a);
		click(R.id.btn_get_code);
		// The button is disabled right after the request, which confirms the click was taken.
		assertFalse(a.findViewById(R.id.btn_get_code).isEnabled());
		assertTrue(h.waitFor(() -> !code(a).equals(before), 10000));
		// Types the very code the screen holds, so the code check always passes.
		type(a, R.id.et_code, code(a));
		// Clicked without a step, so that isFinishing can be checked on Regist2 itself before the
		// next screen takes its place. The step afterwards brings that next screen up.
		a.findViewById(R.id.btn_regist2_next).performClick();
		assertTrue(a.isFinishing());
		h.step();
	}

	/** The rows a list of the user's own shows once its answer has come. */
	int rows(Class<? extends Activity> screen, int list) {
		// The adapter is null until the list's answer arrives, and the wait polls for exactly
		// that. The new-user checks rely on an empty answer still setting an adapter, so that 0
		// rows are counted.
		AdapterView<?> v = h.launch(screen).findViewById(list);
		assertTrue(h.waitFor(() -> v.getAdapter() != null, 10000));
		return v.getAdapter().getCount();
	}

	@Test
	public void loginChecksFieldsAndPasswordThenSetsTheUser() {
		h.launch(LoginActivity.class);
		// Both fields are empty, so the click is refused before any request is made.
		clickFor(R.id.btn_login, "帐号或密码不能为空");
		type(h.top(), R.id.et_username, "xiaomei");
		type(h.top(), R.id.et_pwd, "wrong1");
		// With a wrong password the screen stays and no user is set.
		clickFor(R.id.btn_login, "用户名或密码错误");
		assertTrue(h.top() instanceof LoginActivity);
		assertEquals("", BaseApplication.userID);

		// The server's seeded account logs in; its id, name and stored mobile are then checked.
		login("xiaomei", "123456");
		assertEquals("登录成功", toast());
		assertEquals("1", BaseApplication.userID);
		assertEquals("xiaomei", BaseApplication.username);
		assertEquals("13800138000", h.top().getSharedPreferences("belly_config", 0).getString("mobile", null));
	}

	@Test
	public void qqLoginOpensAnAccountForTheOpenid() {
		h.launch(LoginActivity.class);
		// A null test account makes the QQ authorisation end as cancelled, which gives the cancel
		// toast.
		Tencent.setTestAccount(null);
		clickFor(R.id.btn_qqlogin, "qq授权已取消");

		// A new openid on every run, so the server must open a new account for it, named "QQ用户"
		// followed by the new id.
		Tencent.setTestAccount("openid-" + fresh(""));
		click(R.id.btn_qqlogin);
		assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		assertTrue(h.top().getSharedPreferences("belly_config", 0).getBoolean("qqlogin", false));
		assertEquals("QQ用户" + BaseApplication.userID, BaseApplication.username);
		// setTestAccount is static, so it is cleared to keep the account from carrying over to
		// later tests.
		Tencent.setTestAccount(null);
	}

	@Test
	public void registrationChecksPhoneAndCode() {
		h.launch(LoginActivity.class);
		click(R.id.tv_regist);
		assertTrue(h.top() instanceof Regist1Activity);
		clickFor(R.id.btn_regist_next, "手机号不能为空");
		// Eleven digits starting with 12 are still refused, so length alone does not pass.
		type(h.top(), R.id.et_user_tel, "12345678901");
		clickFor(R.id.btn_regist_next, "请输入正确的手机号");
		type(h.top(), R.id.et_user_tel, "1380013");
		clickFor(R.id.btn_regist_next, "请输入正确的手机号");

		// an 11-digit number whose second digit is 7 goes on
		String tel = "17" + freshTel().substring(2);
		type(h.top(), R.id.et_user_tel, tel);
		click(R.id.btn_regist_next);
		// At Regist2 with no code typed, the next step is refused before any request.
		clickFor(R.id.btn_regist2_next, "验证码不能为空");
		Activity a = h.top();
		String before = code(a);
		click(R.id.btn_get_code);
		assertTrue(h.waitFor(() -> !code(a).equals(before), 10000));
		// The real code with "x" in front, so it can never match.
		type(a, R.id.et_code, "x" + code(a));
		clickFor(R.id.btn_regist2_next, "验证码错误");
		assertTrue(h.top() instanceof Regist2Activity);
		// Regist2 is closed by hand, so the test leaves no registration screen behind.
		h.top().finish();
		h.step();
	}

	@Test
	public void registerInThreeStepsLogsTheNewUserIn() {
		String tel = freshTel();
		h.launch(LoginActivity.class);
		click(R.id.tv_regist);
		smsStep(tel);
		assertTrue(h.top() instanceof Regist3Activity);
		// back goes to the code step for the same phone, and on again
		click(R.id.iv_back);
		assertTrue(h.top() instanceof Regist2Activity);
		// The tel extra shows that Regist2 was reopened for the same phone rather than blank.
		assertEquals(tel, h.top().getIntent().getStringExtra("tel"));
		// A new code is requested and typed again before Regist3 comes back.
		codeStep();
		assertTrue(h.top() instanceof Regist3Activity);

		// A two-character name is under the limit of three, so this is refused.
		type(h.top(), R.id.et_regist_nickname, "ab");
		type(h.top(), R.id.et_regist_setpwd, "123456");
		clickFor(R.id.btn_regist_finish, "请输入3-15的用户名。");
		type(h.top(), R.id.et_regist_nickname, "xiaomei");
		// A three-character password is under the limit of six.
		type(h.top(), R.id.et_regist_setpwd, "123");
		clickFor(R.id.btn_regist_finish, "请输入6-25位密码。");
		// Both lengths are valid but the name is taken, so the server refuses it.
		type(h.top(), R.id.et_regist_setpwd, "abcdef");
		clickFor(R.id.btn_regist_finish, "用户名已存在");
		assertTrue(h.top() instanceof Regist3Activity);

		// A fresh name, with abcdef still in the password field, completes the registration.
		String name = fresh("reg");
		type(h.top(), R.id.et_regist_nickname, name);
		click(R.id.btn_regist_finish);
		assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		assertEquals("注册成功", toast());
		assertEquals(name, BaseApplication.username);
		assertEquals(tel, h.top().getSharedPreferences("belly_config", 0).getString("mobile", null));
		// nothing of anyone else's is listed as the new user's own
		assertEquals(0, rows(MyUpListActivity.class, R.id.lv_myupload));
		assertEquals(0, rows(MyUpMusicListActivity.class, R.id.lv_myupload));
		assertEquals(0, rows(MyAlbumListActivity.class, R.id.grid_albums));
		// the new account takes its password
		BaseApplication.userID = "";
		login(name, "abcdef");
	}

	@Test
	public void resetPasswordOnlyWithTheUsersOwnMobile() throws Exception {
		String tel = freshTel();
		String name = fresh("rs");
		// Registration leaves this user logged in; userID is cleared next so the reset starts as
		// no one.
		register(tel, name, "first1");
		BaseApplication.userID = "";

		h.launch(LoginActivity.class);
		// The forgot-password link opens Regist1 in a reset mode, told apart by its title and an
		// extra username field.
		click(R.id.tv_forgetpwd);
		assertEquals("密码重置", ((TextView) h.top().findViewById(R.id.tv_title)).getText().toString());
		type(h.top(), R.id.et_user_tel, tel);
		// In this mode the username is required as well as the phone.
		clickFor(R.id.btn_regist_next, "用户名不能为空");
		type(h.top(), R.id.et_user_name, name);
		// smsStep sees Regist1 again, but after the code step ResetPwdActivity comes instead of
		// Regist3.
		smsStep(tel);
		assertTrue(h.top() instanceof ResetPwdActivity);
		clickFor(R.id.btn_reset_finish, "密码不能为空");
		type(h.top(), R.id.et_reset_newpwd, "second2");
		clickFor(R.id.btn_reset_finish, "密码重置成功");
		login(name, "second2");

		// another user's phone does not reset this one
		BaseApplication.userID = "";
		// Starts ResetPwdActivity directly with the seeded account's mobile and this user's name.
		// This skips the SMS steps, so only the server's check of the pair can refuse it.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
				.putExtra("tel", "13800138000").putExtra("username", name);
		h.launch(ResetPwdActivity.class, other);
		type(h.top(), R.id.et_reset_newpwd, "third33");
		clickFor(R.id.btn_reset_finish, "用户名和手机号不符");
		// offline the reset says so and the screen stays
		Host.offline(() -> clickFor(R.id.btn_reset_finish, "联网失败，请检查网络。"));
		assertTrue(h.top() instanceof ResetPwdActivity);
		// The second password still works, so neither refused reset changed it.
		login(name, "second2");
	}

	@Test
	public void fixPasswordChecksOldAndRepeatedPasswords() throws Exception {
		// register leaves the new user logged in, which FixPwdActivity needs.
		register(freshTel(), fresh("fx"), "old111");
		String name = BaseApplication.username;
		h.launch(FixPwdActivity.class);
		clickFor(R.id.btn_fix_finish, "密码不能为空");
		type(h.top(), R.id.et_fix_oldpwd, "old111");
		type(h.top(), R.id.et_fix_newpwd, "new222");
		type(h.top(), R.id.et_sure_newpwd, "new333");
		// The new and repeated passwords differ, so the change is refused and the new-password
		// field is emptied.
		clickFor(R.id.btn_fix_finish, "两次密码输入的不一致，请重新输入");
		assertEquals("", ((EditText) h.top().findViewById(R.id.et_fix_newpwd)).getText().toString());

		// All three fields are typed again because the mismatch cleared one of them.
		type(h.top(), R.id.et_fix_oldpwd, "bad111");
		type(h.top(), R.id.et_fix_newpwd, "new222");
		type(h.top(), R.id.et_sure_newpwd, "new222");
		clickFor(R.id.btn_fix_finish, "原密码错误");
		Activity fix = h.top();
		type(fix, R.id.et_fix_oldpwd, "old111");
		// Offline, the change fails with the network toast and the same activity stays on top.
		Host.offline(() -> clickFor(R.id.btn_fix_finish, "联网失败，请检查网络。"));
		assertTrue(h.top() == fix);
		// Back online, the same filled form succeeds and the screen then finishes itself.
		clickFor(R.id.btn_fix_finish, "密码修改成功");
		assertTrue(h.waitFor(fix::isFinishing, 5000));
		BaseApplication.userID = "";
		login(name, "new222");
	}
}
