/*
 * Stand-in for the native cocos2d-x game library "game" (the engine and its C++ game are not
 * part of this project). It holds moment2's native init: it keeps the activity reference
 * the game would call back through.
 */
#include <jni.h>

static jobject activity_ref;

JNIEXPORT void JNICALL Java_net_selsalio_PositiveThink_moment2_init(JNIEnv *env, jobject self, jobject obj_this)
{
	if (activity_ref != NULL) {
		(*env)->DeleteGlobalRef(env, activity_ref);
	}
	activity_ref = (*env)->NewGlobalRef(env, obj_this);
}
