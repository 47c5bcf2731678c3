/*
 * Stand-in for the 19Pay plug-in's native library "pay" (libpay.so), which NativeServ loads.
 * It is not the real library: of its functions only the ones the app calls are here.
 * sendHttp and sendHttps hand the message that SignPack built to the gateway stand-in,
 * stub.gateway.NineGateway.handle(cmd, message), and return its reply; agreement returns the
 * quick-pay user agreement as HTML, text written for this stand-in.
 */
#include <jni.h>

static jstring send(JNIEnv *env, jint cmd, jstring message)
{
    jclass gateway = (*env)->FindClass(env, "stub/gateway/NineGateway");
    if (gateway == NULL) {
        return NULL;
    }
    jmethodID handle = (*env)->GetStaticMethodID(env, gateway, "handle", "(ILjava/lang/String;)Ljava/lang/String;");
    if (handle == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, gateway, handle, cmd, message);
}

JNIEXPORT jstring JNICALL Java_com_belnofen_nine_pay_plug_natives_NativeServ_sendHttp(JNIEnv *env, jclass cls,
        jint cmd, jstring url, jstring encryptStr, jstring packageName)
{
    return send(env, cmd, url);
}

JNIEXPORT jstring JNICALL Java_com_belnofen_nine_pay_plug_natives_NativeServ_sendHttps(JNIEnv *env, jclass cls,
        jint cmd, jstring url, jstring encryptStr, jstring packageName)
{
    return send(env, cmd, url);
}

JNIEXPORT jstring JNICALL Java_com_belnofen_nine_pay_plug_natives_NativeServ_agreement(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env,
        "<h3>快捷支付用户协议</h3>"
        "<p>一、您同意将银行卡与本账户绑定，用于快捷支付。</p>"
        "<p>二、每笔支付须经短信验证码确认，请勿向他人透露验证码。</p>"
        "<p>三、您可随时在银行卡列表中解除绑定。</p>");
}
