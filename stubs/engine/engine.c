/*
 * engine.c - the engine stand-in.
 *
 * The real engine is a native game library that is not part of this tree and is not rebuilt.
 * This plain C JNI library takes its place: it exports every static native method of
 * com.norlavex.lib.DemoGLSurfaceView, DemoRenderer and AInputConnection, keeps what it is handed
 * and prints one line per call to stdout:
 *
 *     engine: <method>(<arguments>)
 *     engine: <method>(<arguments>) = <result>      (methods that return a value)
 *
 * Arguments are separated by ", ", strings are printed as they are (null as empty), the byte
 * array of nativeSendRecordData as "<n> bytes". When the environment variable ENGINE_LOG names a
 * file, each line is appended to it as well (the tests read it there).
 *
 * Commands for the host: nativeGetMessage returns, one per call, the non-empty lines of the
 * plain text file commands.txt in the resource folder (the value of the cache key "path" set
 * through nativeSetString), then "" when none are left. The file is read when a message is first
 * asked for after "path" is set, and read again after "path" changes. A line "inputstate N" is
 * not returned: it sets what the next nativeGetInputState returns (once; 0 otherwise).
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o libgame0.so engine.c
 */

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CACHE 128

/* Calls come from the UI thread, the GL thread and worker threads. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The native cache sent through nativeSetString. */
static char *cache_keys[MAX_CACHE];
static char *cache_values[MAX_CACHE];
static int cache_count = 0;

static char *input_text = NULL;
static char *last_result = NULL;
static long record_length = 0;
static int surface_width = 0;
static int surface_height = 0;
static int initialized = 0;
static int paused = 0;

/* Lines of commands.txt still to hand out. */
static char **commands = NULL;
static int command_count = 0;
static int command_next = 0;
static int commands_read = 0;
static int input_state = 0;

static char *copy_string(const char *s)
{
    return strdup(s != NULL ? s : "");
}

/* Java string to a malloc'd C string ("" for null); free with free(). */
static char *java_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *result;

    if (s == NULL) {
        return copy_string("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    result = copy_string(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static void say(const char *format, ...) __attribute__((format(printf, 1, 2)));

static void say(const char *format, ...)
{
    va_list args;
    const char *log_name = getenv("ENGINE_LOG");
    FILE *log;

    va_start(args, format);
    fputs("engine: ", stdout);
    vprintf(format, args);
    fputc('\n', stdout);
    fflush(stdout);
    va_end(args);
    /* The same line is appended to the file named by ENGINE_LOG, where tests read it. */
    if (log_name != NULL && (log = fopen(log_name, "a")) != NULL) {
        va_start(args, format);
        fputs("engine: ", log);
        vfprintf(log, format, args);
        fputc('\n', log);
        fclose(log);
        va_end(args);
    }
}

static const char *cache_get(const char *key)
{
    int i;

    for (i = 0; i < cache_count; i++) {
        if (strcmp(cache_keys[i], key) == 0) {
            return cache_values[i];
        }
    }
    return NULL;
}

static void free_commands(void)
{
    int i;

    for (i = 0; i < command_count; i++) {
        free(commands[i]);
    }
    free(commands);
    commands = NULL;
    command_count = 0;
    command_next = 0;
}

static void cache_set(const char *key, const char *value)
{
    int i;

    for (i = 0; i < cache_count; i++) {
        if (strcmp(cache_keys[i], key) == 0) {
            if (strcmp(key, "path") == 0 && strcmp(cache_values[i], value) != 0) {
                /* A new resource folder: its commands.txt is read when next asked. */
                free_commands();
                commands_read = 0;
            }
            free(cache_values[i]);
            cache_values[i] = copy_string(value);
            return;
        }
    }
    if (cache_count < MAX_CACHE) {
        cache_keys[cache_count] = copy_string(key);
        cache_values[cache_count] = copy_string(value);
        cache_count++;
    }
}

/* Loads the lines of <path>/commands.txt; a missing file gives no commands. */
static void read_commands(const char *path)
{
    char file_name[4096];
    char *line = NULL;
    size_t size = 0;
    ssize_t length;
    FILE *file;

    commands_read = 1;
    snprintf(file_name, sizeof(file_name), "%s/commands.txt", path);
    file = fopen(file_name, "r");
    if (file == NULL) {
        return;
    }
    while ((length = getline(&line, &size, file)) >= 0) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
            line[--length] = '\0';
        }
        if (length == 0) {
            continue;
        }
        commands = realloc(commands, sizeof(char *) * (command_count + 1));
        commands[command_count++] = copy_string(line);
    }
    free(line);
    fclose(file);
}

/* The next command line, or NULL when none is left. */
static const char *next_command(void)
{
    const char *path;
    const char *line;
    int state;

    if (!commands_read) {
        path = cache_get("path");
        if (path == NULL || path[0] == '\0') {
            return NULL;
        }
        read_commands(path);
    }
    while (command_next < command_count) {
        line = commands[command_next++];
        if (sscanf(line, "inputstate %d", &state) == 1) {
            input_state = state;
            continue;
        }
        return line;
    }
    return NULL;
}

/* ---- com.norlavex.lib.DemoGLSurfaceView ---- */

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    paused = 1;
    say("nativePause()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    paused = 0;
    say("nativeResume()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyDown(JNIEnv *env, jclass clazz, jint keyCode)
{
    pthread_mutex_lock(&lock);
    say("nativeKeyDown(%d)", (int) keyCode);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyUp(JNIEnv *env, jclass clazz, jint keyCode)
{
    pthread_mutex_lock(&lock);
    say("nativeKeyUp(%d)", (int) keyCode);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyRock(JNIEnv *env, jclass clazz, jint id, jint key)
{
    pthread_mutex_lock(&lock);
    say("nativeKeyRock(%d, %d)", (int) id, (int) key);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyRockSecond(JNIEnv *env, jclass clazz, jint id, jint key)
{
    pthread_mutex_lock(&lock);
    say("nativeKeyRockSecond(%d, %d)", (int) id, (int) key);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerPressed(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativePointerPressed(%d, %d, %d)", (int) id, (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerDragged(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativePointerDragged(%d, %d, %d)", (int) id, (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerReleased(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativePointerReleased(%d, %d, %d)", (int) id, (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetString(JNIEnv *env, jclass clazz, jstring name, jstring value)
{
    char *key = java_string(env, name);
    char *text = java_string(env, value);

    pthread_mutex_lock(&lock);
    cache_set(key, text);
    say("nativeSetString(%s, %s)", key, text);
    pthread_mutex_unlock(&lock);
    free(key);
    free(text);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetVirtualPointerEnable(JNIEnv *env, jclass clazz, jint enable)
{
    pthread_mutex_lock(&lock);
    say("nativeSetVirtualPointerEnable(%d)", (int) enable);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeVirtualPointerMove(JNIEnv *env, jclass clazz, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativeVirtualPointerMove(%d, %d)", (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeVirtualPointerPressed(JNIEnv *env, jclass clazz, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativeVirtualPointerPressed(%d, %d)", (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeVirtualPointerReleased(JNIEnv *env, jclass clazz, jint x, jint y)
{
    pthread_mutex_lock(&lock);
    say("nativeVirtualPointerReleased(%d, %d)", (int) x, (int) y);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeVirtualPointerDragged(JNIEnv *env, jclass clazz, jint id, jint key)
{
    pthread_mutex_lock(&lock);
    say("nativeVirtualPointerDragged(%d, %d)", (int) id, (int) key);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetGyro(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jfloat z)
{
    pthread_mutex_lock(&lock);
    say("nativeSetGyro(%g, %g, %g)", (double) x, (double) y, (double) z);
    pthread_mutex_unlock(&lock);
}

/* ---- com.norlavex.lib.DemoRenderer ---- */

JNIEXPORT jboolean JNICALL Java_com_norlavex_lib_DemoRenderer_nativeInit(JNIEnv *env, jclass clazz, jint width, jint height)
{
    jboolean ok = (width > 0 && height > 0) ? JNI_TRUE : JNI_FALSE;

    pthread_mutex_lock(&lock);
    if (ok) {
        surface_width = width;
        surface_height = height;
        initialized = 1;
    }
    say("nativeInit(%d, %d) = %s", (int) width, (int) height, ok ? "true" : "false");
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeResize(JNIEnv *env, jclass clazz, jint width, jint height)
{
    pthread_mutex_lock(&lock);
    surface_width = width;
    surface_height = height;
    say("nativeResize(%d, %d)", (int) width, (int) height);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRender(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    say("nativeRender()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeUpdate(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    say("nativeUpdate()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeDone(JNIEnv *env, jclass clazz)
{
    pthread_mutex_lock(&lock);
    initialized = 0;
    say("nativeDone()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetInputState(JNIEnv *env, jclass clazz)
{
    int state;

    pthread_mutex_lock(&lock);
    state = input_state;
    input_state = 0;
    say("nativeGetInputState() = %d", state);
    pthread_mutex_unlock(&lock);
    return state;
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRunScript(JNIEnv *env, jclass clazz, jstring script, jstring param)
{
    char *name = java_string(env, script);
    char *text = java_string(env, param);

    pthread_mutex_lock(&lock);
    say("nativeRunScript(%s, %s)", name, text);
    pthread_mutex_unlock(&lock);
    free(name);
    free(text);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeSendRecordData(JNIEnv *env, jclass clazz, jbyteArray data)
{
    long length = data != NULL ? (long) (*env)->GetArrayLength(env, data) : 0;

    pthread_mutex_lock(&lock);
    record_length = length;
    say("nativeSendRecordData(%ld bytes)", length);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetMessage(JNIEnv *env, jclass clazz)
{
    char *message;
    jstring result;

    pthread_mutex_lock(&lock);
    message = copy_string(next_command());
    say("nativeGetMessage() = %s", message);
    pthread_mutex_unlock(&lock);
    result = (*env)->NewStringUTF(env, message);
    free(message);
    return result;
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeSendResult(JNIEnv *env, jclass clazz, jstring result)
{
    char *text = java_string(env, result);

    pthread_mutex_lock(&lock);
    free(last_result);
    last_result = text;
    say("nativeSendResult(%s)", last_result);
    pthread_mutex_unlock(&lock);
}

/* ---- com.norlavex.lib.AInputConnection ---- */

JNIEXPORT void JNICALL Java_com_norlavex_lib_AInputConnection_nativeSetInputString(JNIEnv *env, jclass clazz, jstring text)
{
    char *value = java_string(env, text);

    pthread_mutex_lock(&lock);
    free(input_text);
    input_text = value;
    say("nativeSetInputString(%s)", input_text);
    pthread_mutex_unlock(&lock);
}
