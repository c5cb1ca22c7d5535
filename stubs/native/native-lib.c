/*
 * Stand-in for the mesh library's native "native-lib" (the JNI methods of
 * com.ralrirex.connectedmesh.lib.MeshCommon). The mesh stack's own encryption can't be had, so
 * this stand-in passes packets through unencrypted, keeps what the set* calls give it and builds
 * the create/provision data from its inputs.
 *
 * Provisioning PDUs are the stand-in's own framing, kept inside the library as the mesh stack
 * keeps them (MeshCommon never sees them):
 *   device -> phone [0x05][0x01][capabilities...]   reported through MeshCommon.ProcessEvent(0, ...)
 *   phone -> device [0x05][0x02][oob type][oob action][oob number][oob string...]   provisionSetOOb
 *   phone -> device [0x05][0x03][oob input...]                                     provisionOobInput
 * The packets to the device go out through MeshCommon.sendData.
 */
#include <jni.h>
#include <string.h>
#include <stdio.h>

#define PDU_PROVISION 0x05
#define PROVISION_CAPABILITIES 0x01
#define PROVISION_OOB_METHOD 0x02
#define PROVISION_OOB_INPUT 0x03
#define EVENT_DEVICE_CAPABILITY 0

#define ADDR_LEN 6
#define MAX_PWD_LEN 32

static unsigned char g_homeid[4];
static unsigned char g_password[MAX_PWD_LEN];
static int g_password_len;
static int g_cid_pid;
static unsigned char g_mesh_num[32];
static int g_mesh_num_len;
static unsigned char g_unicast[8];
static int g_unicast_len;
static int g_oob_type, g_oob_action, g_oob_number;
static unsigned char g_oob_string[32];
static int g_oob_string_len;
static unsigned char g_prov_addr[ADDR_LEN];
static int g_prov_addr_set;

static int clamp_len(JNIEnv *env, jbyteArray array, jint len) {
    jsize n = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    return (len > 0 && len <= n) ? len : n;
}

static int copy_in(JNIEnv *env, jbyteArray array, unsigned char *dst, int max, jint len) {
    int n = clamp_len(env, array, len);
    if (n > max) {
        n = max;
    }
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) dst);
    }
    return n;
}

static jbyteArray new_array(JNIEnv *env, const unsigned char *src, int n) {
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out != NULL && n > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) src);
    }
    return out;
}

static jbyteArray copy_array(JNIEnv *env, jbyteArray array, jint len) {
    int n = clamp_len(env, array, len);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) {
        return NULL;
    }
    if (n > 0) {
        jbyte *src = (*env)->GetByteArrayElements(env, array, NULL);
        (*env)->SetByteArrayRegion(env, out, 0, n, src);
        (*env)->ReleaseByteArrayElements(env, array, src, JNI_ABORT);
    }
    return out;
}


static void send_to_device(JNIEnv *env, jobject thiz, const unsigned char *data, int len) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "sendData", "([B[BI)V");
    if (mid == NULL) {
        return;
    }
    jbyteArray addr = new_array(env, g_prov_addr, g_prov_addr_set ? ADDR_LEN : 0);
    jbyteArray pdu = new_array(env, data, len);
    (*env)->CallStaticVoidMethod(env, cls, mid, addr, pdu, (jint) len);
}

static void process_event(JNIEnv *env, jobject thiz, jshort event, jbyteArray data, jint len) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "ProcessEvent", "(S[BI)V");
    if (mid != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, event, data, len);
    }
}

JNIEXPORT jstring JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_helloFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "native-lib stand-in, no encryption");
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_processData(JNIEnv *env, jobject thiz, jbyteArray addr, jbyteArray data, jint length) {
    unsigned char head[2];
    int n = clamp_len(env, data, length);
    if (n >= 2) {
        (*env)->GetByteArrayRegion(env, data, 0, 2, (jbyte *) head);
        if (PDU_PROVISION == head[0]) {
            g_prov_addr_set = copy_in(env, addr, g_prov_addr, ADDR_LEN, ADDR_LEN) == ADDR_LEN;
            if (PROVISION_CAPABILITIES == head[1] && n >= 7) {
                unsigned char caps[64];
                int caps_len = copy_in(env, data, caps, sizeof(caps), n);
                jbyteArray event = new_array(env, caps + 2, caps_len - 2);
                process_event(env, thiz, EVENT_DEVICE_CAPABILITY, event, caps_len - 2);
            }
            return NULL;
        }
    }
    return copy_array(env, data, n);
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_genCreateData(JNIEnv *env, jobject thiz, jbyteArray powerUpPWD, jint pwdLen) {
    return copy_array(env, powerUpPWD, pwdLen);
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_genCreateDataCidPid(JNIEnv *env, jobject thiz, jbyteArray powerUpPWD, jint cidPid, jint pwdLen) {
    g_cid_pid = cidPid;
    return copy_array(env, powerUpPWD, pwdLen);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_meshExited(JNIEnv *env, jobject thiz) {
    g_mesh_num_len = 0;
    g_prov_addr_set = 0;
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_deviceDisconnected(JNIEnv *env, jobject thiz, jbyteArray address) {
    unsigned char addr[ADDR_LEN];
    if (copy_in(env, address, addr, ADDR_LEN, ADDR_LEN) == ADDR_LEN && g_prov_addr_set
            && 0 == memcmp(addr, g_prov_addr, ADDR_LEN)) {
        g_prov_addr_set = 0;
    }
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_meshNumChanged(JNIEnv *env, jobject thiz, jbyteArray numPwd, jint len) {
    g_mesh_num_len = copy_in(env, numPwd, g_mesh_num, sizeof(g_mesh_num), len);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_setHomeidPassword(JNIEnv *env, jobject thiz, jbyteArray homeId, jbyteArray passwordStr) {
    copy_in(env, homeId, g_homeid, sizeof(g_homeid), 4);
    g_password_len = copy_in(env, passwordStr, g_password, 4, 4);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_setHomeidVariablePassword(JNIEnv *env, jobject thiz, jbyteArray homeId, jbyteArray passwordStr, jint pwdLen) {
    copy_in(env, homeId, g_homeid, sizeof(g_homeid), 4);
    g_password_len = copy_in(env, passwordStr, g_password, MAX_PWD_LEN, pwdLen);
}

JNIEXPORT jbyteArray JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_sendEncry(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray password, jint len) {
    return copy_array(env, data, len);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_provisionInit(JNIEnv *env, jobject thiz, jbyteArray unicastAddr, jint unicastAddrLen) {
    g_unicast_len = copy_in(env, unicastAddr, g_unicast, sizeof(g_unicast), unicastAddrLen);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_provisionSetOOb(JNIEnv *env, jobject thiz, jint oobType, jint oobAction, jint oobNumber, jbyteArray oobString, jint oobStrLen) {
    unsigned char pdu[5 + sizeof(g_oob_string)];
    g_oob_type = oobType;
    g_oob_action = oobAction;
    g_oob_number = oobNumber;
    g_oob_string_len = oobString == NULL ? 0 : copy_in(env, oobString, g_oob_string, sizeof(g_oob_string), oobStrLen);
    pdu[0] = PDU_PROVISION;
    pdu[1] = PROVISION_OOB_METHOD;
    pdu[2] = (unsigned char) oobType;
    pdu[3] = (unsigned char) oobAction;
    pdu[4] = (unsigned char) oobNumber;
    memcpy(pdu + 5, g_oob_string, g_oob_string_len);
    send_to_device(env, thiz, pdu, 5 + g_oob_string_len);
}

JNIEXPORT void JNICALL
Java_com_ralrirex_connectedmesh_lib_MeshCommon_provisionOobInput(JNIEnv *env, jobject thiz, jbyteArray input, jint inputLen) {
    unsigned char pdu[2 + 32];
    int n = copy_in(env, input, pdu + 2, 32, inputLen);
    pdu[0] = PDU_PROVISION;
    pdu[1] = PROVISION_OOB_INPUT;
    send_to_device(env, thiz, pdu, 2 + n);
}
