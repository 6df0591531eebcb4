/*
 * IxtatorCommand: 封包，解包 (native side of cn.com.ixtator.skyeyescommand.Command)
 *
 * Frame (18 + data size bytes):
 *   0..3   start sign 48 72 49 3C ("HrI<")
 *   4..5   length, unsigned 16-bit little-endian = 6 + data size
 *   6      command (0 = reply)
 *   7      state (0 = ok)
 *   8..11  login id, 32-bit little-endian
 *   12..13 secID, 16-bit big-endian
 *   14..   data
 *   last 4 end sign 3E 68 52 69 (">hRi")
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define HEAD_LEN 14
#define END_LEN 4
#define FRAME_MIN (HEAD_LEN + END_LEN)

static const unsigned char startSign[4] = { 0x48, 0x72, 0x49, 0x3C };
static const unsigned char endSign[4] = { 0x3E, 0x68, 0x52, 0x69 };

/* 整包长度，由前 6 字节得出 */
static int frameSize(const unsigned char *p)
{
	return (p[4] | (p[5] << 8)) - 6 + FRAME_MIN;
}

/* 校验包头包尾，返回数据长度；包不完整返回 -1，无包头或包尾返回 -2 */
static int checkFrame(const unsigned char *p, int n)
{
	int size;
	if (n < FRAME_MIN)
		return -1;
	size = frameSize(p);
	if (memcmp(p, startSign, 4) != 0 || size < FRAME_MIN)
		return -2;
	if (n < size)
		return -1;
	if (memcmp(p + size - END_LEN, endSign, END_LEN) != 0)
		return -2;
	return size - FRAME_MIN;
}

/* 调用 CommandObject 的 int setter（子类亦可） */
static void setInt(JNIEnv *env, jobject obj, jclass cls, const char *name, jint v)
{
	(*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, "(I)V"), v);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_ixtator_skyeyescommand_Command_doPakage(JNIEnv *env,
		jobject thiz, jint loginID, jint command, jint secID, jbyteArray data, jint length)
{
	int size = FRAME_MIN + length;
	unsigned int id = (unsigned int) loginID;
	unsigned char *p = malloc(size);
	jbyteArray out;

	memcpy(p, startSign, 4);
	p[4] = (unsigned char) ((length + 6) & 0xff);
	p[5] = (unsigned char) (((length + 6) >> 8) & 0xff);
	p[6] = (unsigned char) command;
	p[7] = 0;
	p[8] = (unsigned char) (id & 0xff);
	p[9] = (unsigned char) ((id >> 8) & 0xff);
	p[10] = (unsigned char) ((id >> 16) & 0xff);
	p[11] = (unsigned char) ((id >> 24) & 0xff);
	p[12] = (unsigned char) ((secID >> 8) & 0xff);
	p[13] = (unsigned char) (secID & 0xff);
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) (p + HEAD_LEN));
	memcpy(p + HEAD_LEN + length, endSign, END_LEN);

	out = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) p);
	free(p);
	return out;
}

/* 正数：还缺的字节数；0 或负数：首包之后多出的字节数（取负） */
JNIEXPORT jint JNICALL Java_cn_com_ixtator_skyeyescommand_Command_findPakageFinish(JNIEnv *env,
		jobject thiz, jbyteArray data, jint length)
{
	unsigned char head[6];
	if (length < 6)
		return FRAME_MIN - length;
	(*env)->GetByteArrayRegion(env, data, 0, 6, (jbyte *) head);
	return frameSize(head) - length;
}

JNIEXPORT jint JNICALL Java_cn_com_ixtator_skyeyescommand_Command_unPakagetoObject(JNIEnv *env,
		jobject thiz, jbyteArray in, jint inSize, jobject obj)
{
	unsigned char *p = (unsigned char *) (*env)->GetByteArrayElements(env, in, NULL);
	int size = checkFrame(p, inSize);
	jclass cls;
	jbyteArray data;

	if (size < 0) {
		(*env)->ReleaseByteArrayElements(env, in, (jbyte *) p, JNI_ABORT);
		return size;
	}
	data = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, data, 0, size, (const jbyte *) (p + HEAD_LEN));

	cls = (*env)->GetObjectClass(env, obj);
	setInt(env, obj, cls, "setLoginID", (jint) ((unsigned int) p[8] | ((unsigned int) p[9] << 8)
			| ((unsigned int) p[10] << 16) | ((unsigned int) p[11] << 24)));
	setInt(env, obj, cls, "setCommand", p[6]);
	setInt(env, obj, cls, "setSecID", (p[12] << 8) | p[13]);
	setInt(env, obj, cls, "setState", p[7]);
	setInt(env, obj, cls, "setDataSize", size);
	(*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, "setData", "([B)V"), data);

	(*env)->ReleaseByteArrayElements(env, in, (jbyte *) p, JNI_ABORT);
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_com_ixtator_skyeyescommand_Command_unPakage(JNIEnv *env,
		jobject thiz, jbyteArray in, jint inSize, jbyteArray obj)
{
	unsigned char *p = (unsigned char *) (*env)->GetByteArrayElements(env, in, NULL);
	int size = checkFrame(p, inSize);

	if (size >= 0)
		(*env)->SetByteArrayRegion(env, obj, 0, size, (const jbyte *) (p + HEAD_LEN));
	(*env)->ReleaseByteArrayElements(env, in, (jbyte *) p, JNI_ABORT);
	return size;
}
