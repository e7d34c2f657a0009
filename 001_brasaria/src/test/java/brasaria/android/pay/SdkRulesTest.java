package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.secret.DK_CreateSecret;
import standin.SdkCrypto;

/** The rules the SDK's jobs rest on: the encryption scheme shared with the server, resource lookups, saved accounts, init data. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void encryptionMeetsTheServersSide() throws Exception {
		Class.forName("brasaria.android.pay.Brasaria_Entry"); // loads libbrasaria_sdk_a
		// The public key is set before UpdateSecretKey, in that order, so SecretKey and SecretDK
		// exist for the checks below.
		Brasaria_Statics.Brasaria_kkey = brasaria_android_SdkJni.getPublicKey();
		Brasaria_Statics.UpdateSecretKey();
		String json = "{\"method\":\"palm.platform.ucenter.login\",\"userName\":\"玩家1\"}";

		// account requests: the server reads the JSON and the session key off the body
		String body = brasaria_android_SdkJni.EncryptToDESFromKey(json, Brasaria_Statics.SecretKey);
		// The server must recover both the JSON and the session key from the request body alone.
		assertEquals(json, SdkCrypto.decryptRequest(body));
		assertEquals(Brasaria_Statics.SecretKey, SdkCrypto.requestKey(body));
		// its reply comes back through the native decryption
		String reply = "{\"status\":\"1\",\"data\":{\"userId\":\"42\"}}";
		assertEquals(reply, brasaria_android_SdkJni.DecryptByDESFromKey(SdkCrypto.encryptReply(reply, "k1234567")));
		// Input that is not valid ciphertext gives null rather than an exception.
		assertNull(brasaria_android_SdkJni.DecryptByDESFromKey("ABC"));
		// billing: jsonStr under SecretKey, dk carries it
		assertEquals(Brasaria_Statics.SecretKey, SdkCrypto.keyOf(Brasaria_Statics.SecretDK));
		// The statistics and billing path: DK_CreateSecret must read text the server encrypted
		// with SecretKey.
		assertEquals(reply, DK_CreateSecret.DecryptByDESFromStringKey(SdkCrypto.encrypt(reply, Brasaria_Statics.SecretKey), Brasaria_Statics.SecretKey));
	}

	@Test
	public void resourcesAreFoundByName() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(Brasaria_GetResId.GetString(ctx, "brasaria_tip_loading").isEmpty());
		assertTrue(Brasaria_GetResId.GetId(ctx, "brasaria_account_ui_dahan", "layout") != 0);
		// A missing resource name gives 0, not an exception.
		assertEquals(0, Brasaria_GetResId.GetId(ctx, "brasaria_libao_1", "string"));
	}

	@Test
	public void savedAccountsKeepTheLatestFirstAndFilter() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Brasaria_UserInfo a = user("1", "alice", 0), b = user("2", "bob", 1);
		Brasaria_UserInfo.save(ctx, a);
		Brasaria_UserInfo.save(ctx, b);
		// Saving an account that already exists moves it to the front and replaces the old entry.
		// The list keeps two entries, with the password intact.
		a.setUserLoginFlag(1);
		Brasaria_UserInfo.save(ctx, a);
		List<Brasaria_UserInfo> all = Brasaria_UserInfo.getUserInfoList(ctx, false, false);
		assertEquals(2, all.size());
		assertEquals("alice", all.get(0).getUserName());
		assertEquals("pw", all.get(0).getUserPwd());
		// Each filter flag narrows the list: with the first set, one account remains; with the
		// second, the type-1 account comes first.
		assertEquals(1, Brasaria_UserInfo.getUserInfoList(ctx, true, false).size());
		assertEquals("bob", Brasaria_UserInfo.getUserInfoList(ctx, false, true).get(0).getUserName());
		Brasaria_UserInfo.deleteforid(ctx, "2");
		assertNull(Brasaria_UserInfo.getUserInfo_id(ctx, "2"));
	}

	@Test
	public void initReplyFillsOnlyOnSuccess() throws Exception {
		NetInitData data = new NetInitData();
		// A failure status and text that is not JSON both return false.
		assertFalse(data.praseToBaseInfo("{\"status\":\"0\",\"errorCode\":\"1\"}"));
		assertFalse(data.praseToBaseInfo("not json"));
		assertTrue(data.praseToBaseInfo("{\"status\":\"1\",\"data\":{\"sessionId\":\"s1\",\"user_url\":\"http://127.0.0.1/u\",\"adOpen\":1}}"));
		assertEquals("s1", data.getSessionId());
		assertEquals("http://127.0.0.1/u", data.getUser_url());
		assertEquals(1, data.getAdOpen());
		// Fields missing from data read as "", not null.
		assertEquals("", data.getBilling_Url());
	}

	/**
	 * Builds an account from web-style JSON with the fixed password "pw".
	 */
	private static Brasaria_UserInfo user(String id, String name, int type) throws Exception {
		Brasaria_UserInfo u = new Brasaria_UserInfo();
		u.praseToBaseInfo_Web(new JSONObject().put("userId", id).put("userName", name).put("password", "pw"));
		u.setUserType(type);
		return u;
	}
}
