/*
 * libbrasaria_sdk_a: native side of brasaria.android.sdkjni.brasaria_android_SdkJni.
 * Holds the public key. DES goes through the SDK's own DK_CreateSecret, the signing key through
 * Brasaria_CrashInfo.getSign(), MD5 through java.security.MessageDigest.
 * Request  = DES(json, key) + DES(key, public key)
 * Reply    = DES(json, k)   + DES(k, public key)   (the last 16 characters give k)
 */
#include <jni.h>
#include <stdio.h>

#define PUBLIC_KEY "YOUR_KEY"
#define CSHARP_ASSET "bin/Data/Managed/Assembly-CSharp.dll"
#define FN(name) Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_##name

/* DK_CreateSecret.<method>(data, key), NULL on failure */
static jstring des(JNIEnv *env, const char *method, jstring data, jstring key) {
	jclass c = (*env)->FindClass(env, "brasaria/tools/android/secret/DK_CreateSecret");
	jmethodID m;
	if (c == NULL || data == NULL || key == NULL)
		return NULL;
	m = (*env)->GetStaticMethodID(env, c, method, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, c, m, data, key);
}

static jstring publicKey(JNIEnv *env) {
	return (*env)->NewStringUTF(env, PUBLIC_KEY);
}

/* s.substring(begin, end) */
static jstring substring(JNIEnv *env, jstring s, jint begin, jint end) {
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "substring", "(II)Ljava/lang/String;");
	return (jstring) (*env)->CallObjectMethod(env, s, m, begin, end);
}

/* lower-case hex MD5 of bytes */
static jstring md5hex(JNIEnv *env, jbyteArray bytes) {
	jclass c = (*env)->FindClass(env, "java/security/MessageDigest");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, c, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jmethodID digest = (*env)->GetMethodID(env, c, "digest", "([B)[B");
	jobject md = (*env)->CallStaticObjectMethod(env, c, getInstance, (*env)->NewStringUTF(env, "MD5"));
	jbyteArray d = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
	jbyte buf[16];
	char hex[33];
	int i;
	(*env)->GetByteArrayRegion(env, d, 0, 16, buf);
	for (i = 0; i < 16; i++)
		sprintf(hex + i * 2, "%02x", (unsigned char) buf[i]);
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL FN(getPublicKey)(JNIEnv *env, jclass cls) {
	return publicKey(env);
}

JNIEXPORT jstring JNICALL FN(EncryptToDESFromKey)(JNIEnv *env, jclass cls, jstring data, jstring key) {
	jstring body = des(env, "EncryptByDESFromStringKey", data, key);
	jstring dk = des(env, "EncryptByDESFromStringKey", key, publicKey(env));
	jmethodID concat;
	if (body == NULL || dk == NULL)
		return NULL;
	concat = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallObjectMethod(env, body, concat, dk);
}

JNIEXPORT jstring JNICALL FN(DecryptByDESFromKey)(JNIEnv *env, jclass cls, jstring data) {
	jsize len;
	jstring key;
	if (data == NULL || (len = (*env)->GetStringLength(env, data)) < 16)
		return NULL;
	key = des(env, "DecryptByDESFromStringKey", substring(env, data, len - 16, len), publicKey(env));
	return des(env, "DecryptByDESFromStringKey", substring(env, data, 0, len - 16), key);
}

JNIEXPORT jstring JNICALL FN(GetKeystore)(JNIEnv *env, jclass cls, jobject context) {
	jclass c = (*env)->FindClass(env, "brasaria/android/c/Brasaria_CrashInfo");
	jobject info;
	if (c == NULL)
		return NULL;
	info = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getInstance",
			"(Landroid/content/Context;)Lbrasaria/android/c/Brasaria_CrashInfo;"), context);
	return (jstring) (*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, c, "getSign", "()Ljava/lang/String;"));
}

JNIEXPORT jstring JNICALL FN(GetKeystoredes)(JNIEnv *env, jclass cls, jobject context) {
	return des(env, "EncryptByDESFromStringKey", FN(GetKeystore)(env, cls, context), publicKey(env));
}

JNIEXPORT jboolean JNICALL FN(RunSign)(JNIEnv *env, jclass cls, jobject context) {
	jstring sign = FN(GetKeystore)(env, cls, context);
	return sign != NULL && (*env)->GetStringLength(env, sign) > 0;
}

JNIEXPORT jstring JNICALL FN(getu)(JNIEnv *env, jclass cls, jobject assetManager) {
	jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assetManager), "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
	jobject in = (*env)->CallObjectMethod(env, assetManager, open, (*env)->NewStringUTF(env, CSHARP_ASSET));
	jclass c;
	jbyteArray bytes;
	if ((*env)->ExceptionCheck(env)) {
		/* no such asset (e.g. an IL2CPP build) */
		(*env)->ExceptionClear(env);
		return (*env)->NewStringUTF(env, "");
	}
	c = (*env)->FindClass(env, "java/io/InputStream");
	bytes = (jbyteArray) (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, c, "readAllBytes", "()[B"));
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, c, "close", "()V"));
	return md5hex(env, bytes);
}
