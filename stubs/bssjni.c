/*
 * Stand-in for the board and its native library libbssjni, which are a device and not rebuilt
 * here. It lets the app's own code run: it answers the text commands that SmartETK sends to
 * BoardSupportService as a board would, "O" when it takes a command and "X" when it does not,
 * holds the GPIO, RTC and watchdog registers in memory, and reads and writes the terminal
 * settings of a serial port for SmartETK.Uart_GetConfig and Uart_SetConfig. Each command and its
 * answer are printed on stderr, one line each, like a board's console.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <termios.h>
#include <time.h>

enum { ENABLE, OUTPUT, EN_PULL, PULL, OUT_DATA, GPIO_REGS };

/* 8 pins, one bit each in every register; a set OUTPUT bit makes the pin an output. */
static struct { const char *set, *get; int val; } gpio[GPIO_REGS] = {
    { "gpio set-enable", "gpio-get-enable" },
    { "gpio set-input-output", "gpio-get-input-output" },
    { "gpio set-en-pull-up-down", "gpio-get-en-pull-up-down" },
    { "gpio set-pull-up-down", "gpio-get-pull-up-down" },
    { "gpio-set-output-data", "gpio-get-output-data" },
};
static const int byte_lo[] = { 0 }, byte_hi[] = { 255 }, bool_lo[] = { 0 }, bool_hi[] = { 1 };

/* Clock: yr mm mdd wdd hr min sec. Alarm 2: mdd wdd hr min repeat (daily 2, monthly 0, weekly 1). */
static int rtc_time[7], rtc_alarm[5], rtc_alarm_on;
static const int time_lo[] = { 0, 1, 1, 1, 0, 0, 0 }, time_hi[] = { 99, 12, 31, 7, 23, 59, 59 };
static const int alarm_lo[] = { 1, 1, 0, 0, 0 }, alarm_hi[] = { 31, 7, 23, 59, 2 };

static int wdt_sec, wdt_on;
static const int wdt_lo[] = { 1 }, wdt_hi[] = { 1431 };

/* The arguments of cmd when it starts with name and a space, else NULL. */
static const char *args_of(const char *cmd, const char *name)
{
    size_t n = strlen(name);
    return strncmp(cmd, name, n) == 0 && cmd[n] == ' ' ? cmd + n : NULL;
}

/* Stores exactly n numbers from args into out when each lies in its range; "O" if so, else "X". */
static const char *take(const char *args, int n, int *out, const int *lo, const int *hi)
{
    int v[7], used = 0, len;
    for (int i = 0; i < n; i++) {
        if (sscanf(args + used, "%d%n", &v[i], &len) != 1 || v[i] < lo[i] || v[i] > hi[i])
            return "X";
        used += len;
    }
    if (args[used] != '\0')
        return "X";
    memcpy(out, v, n * sizeof(int));
    return "O";
}

static const char *answer(const char *cmd)
{
    const char *args;
    if (strcmp(cmd, "is_support gpio") == 0)
        return "O8";
    if (strcmp(cmd, "is_support rtc") == 0 || strcmp(cmd, "is_support watch-dog") == 0)
        return "O";
    for (int i = 0; i < GPIO_REGS; i++)
        if ((args = args_of(cmd, gpio[i].set)))
            return take(args, 1, &gpio[i].val, byte_lo, byte_hi);
    if ((args = args_of(cmd, "rtc set-en-alrm2")))
        return take(args, 1, &rtc_alarm_on, bool_lo, bool_hi);
    if ((args = args_of(cmd, "rtc set-time-keeper")))
        return take(args, 7, rtc_time, time_lo, time_hi);
    if ((args = args_of(cmd, "rtc set-time-alrm2")))
        return take(args, 5, rtc_alarm, alarm_lo, alarm_hi);
    if ((args = args_of(cmd, "watchdog setsec")))
        return take(args, 1, &wdt_sec, wdt_lo, wdt_hi);
    if ((args = args_of(cmd, "watchdog enable")))
        return take(args, 1, &wdt_on, bool_lo, bool_hi);
    return "X";
}

JNIEXPORT jint JNICALL Java_com_pelvevan_BoardSupportService_initService(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_pelvevan_BoardSupportService_setCmd(JNIEnv *env, jclass cls, jstring jcmd)
{
    const char *cmd = (*env)->GetStringUTFChars(env, jcmd, NULL);
    const char *ret = answer(cmd);
    fprintf(stderr, "bss: %s -> %s\n", cmd, ret);
    (*env)->ReleaseStringUTFChars(env, jcmd, cmd);
    return (*env)->NewStringUTF(env, ret);
}

JNIEXPORT jint JNICALL Java_com_pelvevan_BoardSupportService_getNum(JNIEnv *env, jclass cls, jstring jcmd)
{
    const char *cmd = (*env)->GetStringUTFChars(env, jcmd, NULL);
    jint num = -1;
    for (int i = 0; i < GPIO_REGS; i++)
        if (strcmp(cmd, gpio[i].get) == 0)
            num = gpio[i].val;
    if (strcmp(cmd, "gpio-get-input-data") == 0) {
        /* An enabled output reads back its output bit, an enabled input reads 1 only with pull-up. */
        int out = gpio[OUTPUT].val;
        num = gpio[ENABLE].val & ((out & gpio[OUT_DATA].val) | (~out & gpio[EN_PULL].val & gpio[PULL].val));
    } else if (strcmp(cmd, "watchdog-value") == 0) {
        /* a free-running 32-bit counter at 3 MHz */
        struct timespec ts;
        clock_gettime(CLOCK_MONOTONIC, &ts);
        num = (jint)(uint32_t)((uint64_t)ts.tv_sec * 3000000u + (uint64_t)ts.tv_nsec * 3 / 1000);
    }
    (*env)->ReleaseStringUTFChars(env, jcmd, cmd);
    return num;
}

static const char *cfg_fields[] = { "c_iflag", "c_oflag", "c_lflag", "ispeed", "ospeed" };

static int fd_of(JNIEnv *env, jobject fd)
{
    return (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
}

JNIEXPORT jobject JNICALL Java_com_pelvevan_SmartETK_Uart_1GetConfig(JNIEnv *env, jclass cls, jobject fd)
{
    struct termios t;
    if (tcgetattr(fd_of(env, fd), &t) != 0)
        return NULL;
    int v[5] = { t.c_iflag, t.c_oflag, t.c_lflag, cfgetispeed(&t), cfgetospeed(&t) };
    jclass c = (*env)->FindClass(env, "com/pelvevan/UartConfig");
    jobject cfg = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    for (int i = 0; i < 5; i++)
        (*env)->SetIntField(env, cfg, (*env)->GetFieldID(env, c, cfg_fields[i], "I"), v[i]);
    return cfg;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_SmartETK_Uart_1SetConfig(JNIEnv *env, jclass cls, jobject fd, jobject cfg)
{
    struct termios t;
    int f = fd_of(env, fd), v[5];
    jclass c = (*env)->GetObjectClass(env, cfg);
    for (int i = 0; i < 5; i++)
        v[i] = (*env)->GetIntField(env, cfg, (*env)->GetFieldID(env, c, cfg_fields[i], "I"));
    if (tcgetattr(f, &t) != 0)
        return -1;
    t.c_iflag = v[0];
    t.c_oflag = v[1];
    t.c_lflag = v[2];
    if (cfsetispeed(&t, v[3]) != 0 || cfsetospeed(&t, v[4]) != 0 || tcsetattr(f, TCSANOW, &t) != 0)
        return -1;
    return 0;
}
