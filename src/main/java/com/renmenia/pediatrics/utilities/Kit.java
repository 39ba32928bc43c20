/*
 * Static helpers for an Android app: a double-click guard, dotted version comparison, package and
 * version lookup, MD5 hex digests, caller-tagged network logging, whole-file reading, number
 * formatting, unit conversion, timer shutdown, window alpha and a device report. The methods are
 * independent of each other, and the only shared state is the last-click time used by the click
 * guard. Several logging helpers find their position by reading the stack of a fresh Throwable.
 * The frame they report therefore depends on how deeply they are called.
 */
package com.renmenia.pediatrics.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.renmenia.pediatrics.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Timer;

public class Kit {

    /**
     * 防止快速双击
     */
    private static long lastClickTime = 0;
    /**
     * Returns true for a click less than 800 ms after the last accepted one. Only accepted clicks
     * move lastClickTime, so a burst is timed from its first click. Example: a click accepted at
     * 1000, then a click at 1500 gives a gap of 500 and is rejected, and a click at 1900 gives 900
     * and is accepted. The first click ever is measured against 0 and is accepted. A gap of 0 or a
     * negative gap also counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 版本号比较
     */
    public static int compareVersion(String version1, String version2) {
        // The result is negative, zero or positive in the manner of compareTo. If either input is
        // empty, the method only logs and returns 0.
        int diff = 0;

        if (TextUtils.isEmpty(version1)) {
            Log.e("compareVersion", "compareVersion error:version1 illegal params.");
        } else if (TextUtils.isEmpty(version2)) {
            Log.e("compareVersion", "compareVersion error:version2 illegal params.");
        } else {
            String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
            String[] versionArray2 = version2.split("\\.");
            // Only the shared run of segments is compared. If that run ties, the version with more
            // segments is greater, so "1.2" against "1.2.1" gives 2 - 3 = -1.
            int minLen = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
            // Within a segment the longer digit string wins first, so "10" beats "9" even though
            // it sorts lower as text. Equal lengths fall back to text order. Example: "1.10"
            // against "1.9" stops at the second segment with diff 1.
            for (int i = 0; i < minLen; i++) {
                diff = versionArray1[i].length() - versionArray2[i].length();//先比较长度
                if (diff != 0) {
                    break;
                } else {
                    diff = versionArray1[i].compareTo(versionArray2[i]);//再比较字符串
                    if (diff != 0) {
                        break;
                    }
                }
            }

            //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
            diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
            Log.e("compareVersion", "diff:" + diff);
        }
        return diff;
    }


    /**
     * 版本名
     */
    public static String getAppVersionName(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        // This is the fallback returned when the package lookup throws.
        String versionName = "1";
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 包类名
     */
    public static String getAppPackageName(Context mContext) {
        // Stays empty if getPackageName throws, so callers get "" rather than an exception.
        String packageName = "";
        try {
            packageName = mContext.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * 根据包名获取结尾字符串
     */
    public static String getTypeByPackage(Context mContext) {
        // Keeps the text after the last dot, so "a.b.c" gives "c". A name without a dot, including
        // the empty fallback, is returned whole.
        String pack = getAppPackageName(mContext);
        if (pack.contains(".")) {
            try {
                String appType = pack.substring(pack.lastIndexOf(".") + 1);
                pack = appType;
            } catch (Exception e) {
            }
        }
        return pack;
    }

    /**
     * 数字转字符串，小于10时补0
     */
    public static String oneTo(int age) {
        // Pads single digits only: 7 gives "07", while 10 gives "10".
        return age < 10 ? "0" + age : age + "";
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters. Both checked
     * exceptions are rethrown unchecked, because every Java platform must provide MD5 and UTF-8.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so values below 0x10 get a padding "0". For
            // example, byte 0x0A gives "0a" rather than "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 计算字节数组MD5
     */
    public static String getMD5(byte[] btInput) {
        try {
            // Produces uppercase hex, unlike md5 above. Any failure is printed and the method
            // returns an empty string.
            char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btInput);
            //获得密文
            byte[] md = mdInst.digest();
            //把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte sign-extends to int, so masking with 0xf after >>> 4 is what isolates
                // the high nibble. For byte -1 (0xFF): 0xFFFFFFFF >>> 4 is 0x0FFFFFFF, which masks
                // to 15 and gives 'F'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 校验当前扇区数据
     */
    public static boolean checkSectorByMD5(byte[] btInput, String verifyCode) {
        if (btInput != null) {
            String inputMD5 = getMD5(btInput);
            Log.e("checkSectorByMD5", "inputMD5:" + inputMD5 + " verifyCode:" + verifyCode);
            // getMD5 gives uppercase hex, the server lowercase: the case is ignored. Null input is
            // reported as a mismatch.
            return inputMD5.equalsIgnoreCase(verifyCode);
        } else {
            return false;
        }
    }

    /**
     * 返回 所在类的调用代码行数
     *
     * @param lay 调用栈层级
     */
    public static String getLine(int lay) {
        // Frame 0 is this method, frame 1 its caller, and so on. The result looks like
        // "Foo.java:42". An index deeper than the stack throws ArrayIndexOutOfBoundsException.
        final StackTraceElement ste = new Throwable().getStackTrace()[lay];
        return ste.getFileName() + ":" + ste.getLineNumber();
    }

    /**
     * request 打印
     */
    public static void logRequest(String content) {
        // Depth 2 skips getLine and this method, so the log is tagged with the code that called
        // logRequest.
        Log.e(getLine(2), "request :" + content);
    }

    /**
     * request 打印
     */
    public static void logRequest(Request request) {
        // The Throwable is created in this method, so index 2 is the frame two levels above it.
        // The tag has the form "Foo.method_42". Newlines in the request text become spaces, which
        // keeps the entry on one log line.
        final StackTraceElement ste = new Throwable().getStackTrace()[2];
        String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
        Log.e(postion, "request :" + request.toString().replace("\n", " "));
    }

    /**
     * Same as above, but logs at the given android.util.Log priority, such as Log.DEBUG.
     */
    public static void logRequest(Request request, int logLevel) {
        final StackTraceElement ste = new Throwable().getStackTrace()[2];
        String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
        Log.println(logLevel, postion, "request :" + request.toString().replace("\n", " "));
    }

    /**
     * onSuccess 打印
     */
    public static void logSuccess(Response response) {
        // Index 1 is the direct caller, such as an onSuccess callback.
        final StackTraceElement ste = new Throwable().getStackTrace()[1];
        String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
        Log.e(postion, "response:" + response.getString().replace("\n", " "));
    }

    /**
     * Same as logSuccess, but logs at a caller-chosen priority.
     */
    public static void logSuccess(Response response, int logLevel) {
        final StackTraceElement ste = new Throwable().getStackTrace()[1];
        String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
        Log.println(logLevel, postion, "response:" + response.getString().replace("\n", " "));
    }

    /**
     * onFailure 打印
     */
    public static void logFailure(String tag, Response res) {
        try {
            // Hands the failure to the app before logging. Everything sits inside try, so a
            // failing save or an odd response never throws out of a failure callback.
            App.getInstance().saveOnNetFailure(tag, res);
            String content;
            if (res != null) {
                // Prefers the body text. An empty body falls back to the response's own toString,
                // and a null response logs "null".
                if (!TextUtils.isEmpty(res.getString())) {
                    content = res.getString().replace("\n", " ");
                } else {
                    content = res.toString().replace("\n", " ");
                }
            } else {
                content = "null";
            }
            final StackTraceElement ste = new Throwable().getStackTrace()[1];
            String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
            Log.e("【" + tag + "】" + postion, "onFailure res: " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the two-argument form, this neither saves the failure through App nor catches
     * exceptions.
     */
    public static void logFailure(String tag, Response res, int logLevel) {
        String content;
        if (res != null) {
            if (!TextUtils.isEmpty(res.getString())) {
                content = res.getString().replace("\n", " ");
            } else {
                content = res.toString().replace("\n", " ");
            }
        } else {
            content = "null";
        }
        final StackTraceElement ste = new Throwable().getStackTrace()[1];
        String postion = ste.getFileName().replace(".java", ".") + ste.getMethodName() + "_" + ste.getLineNumber();
        Log.println(logLevel, "【" + tag + "】" + postion, "onFailure res: " + content);
    }


    /**
     * Reads a whole file into memory in 1000-byte chunks. Returns null if the file is missing or a
     * read fails, and an empty array for an empty file.
     */
    public static byte[] getBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the close above. A second close on a
            // FileInputStream has no effect.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }


    /**
     * 按指定格式格式化double字符串，失败时原样返回
     */
    public static String formatDouble(String paramname, String format) {
        // Non-numeric or null input, or a bad pattern, leaves the string unchanged. Example:
        // "3.14159" with "0.00" gives "3.14".
        try {
            double money = Double.parseDouble(paramname);
            DecimalFormat df = new DecimalFormat(format);
            paramname = df.format(money);
        } catch (Exception e) {
        }
        return paramname;
    }


    /**
     * 按指定格式格式化double，失败时原样返回
     */
    public static Double formatDouble(Double paramname, String format) {
        // Formats the value, then parses the text back. If that parse fails, as it does when the
        // default locale uses a comma as the decimal separator, the input is returned unchanged.
        try {
            DecimalFormat df = new DecimalFormat(format);
            paramname = Double.valueOf(df.format(paramname));
        } catch (Exception e) {
        }
        return paramname;
    }

    /**
     * 按指定格式格式化float，失败时原样返回
     */
    public static float formatFloat(Float paramname, String format) {
        // Same format-and-parse round trip as the Double version, for floats.
        try {
            DecimalFormat df = new DecimalFormat(format);
            paramname = Float.valueOf(df.format(paramname));
        } catch (Exception e) {
        }
        return paramname;
    }


    /**
     * Rounds up: 3 dp at density 1.5 is 4.5 px, which becomes 5 px. A non-positive density returns
     * dp unchanged.
     */
    public static int dp2px(int dp, Resources resources) {
        final float scale = resources.getDisplayMetrics().density;
        if (scale > 0) {
            return (int) Math.ceil((dp * scale));
        }
        return dp;
    }


    /**
     * Float form without rounding, so 3 dp at density 1.5 gives 4.5.
     */
    public static float dp2px(float dp, Resources resources) {
        final float scale = resources.getDisplayMetrics().density;
        if (scale > 0) {
            return (dp * scale);
        }
        return dp;
    }

    /**
     * 当前任务可能已经执行完毕，则可能抛出异常
     */
    public static synchronized void stopTimer(Timer timer) {
        // Being static synchronized, concurrent calls serialize on Kit.class. purge drops
        // cancelled tasks, cancel stops the timer, and any exception from either is ignored.
        if (timer != null) {
            try {
                timer.purge();
                timer.cancel();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 摄氏度转华氏度
     */
    public static double c2f(double iTmp) {
        // Uses F = C * 1.8 + 32, so 100 gives 212.0.
        double j = 32 + 1.8 * iTmp;
        // Truncates toward zero at two decimals rather than rounding, so 98.456 gives 98.45.
        BigDecimal bg = new BigDecimal(j).setScale(2, RoundingMode.DOWN);
        return bg.doubleValue();
    }

    public static void setWindowAlpha(Activity contenxt, float alphaValue) {
        // The attributes must be written back with setAttributes for the new alpha to take effect.
        WindowManager.LayoutParams lp = contenxt.getWindow().getAttributes();
        lp.alpha = alphaValue;
        contenxt.getWindow().setAttributes(lp);
    }

    /**
     * 获取异常及其所有cause的堆栈信息
     */
    public static String getExceptionCause(Throwable ex) {
        // Prints the throwable's trace, then each cause in turn, into an in-memory writer. Closing
        // the PrintWriter flushes it before the text is read.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return writer.toString();
    }

    /**
     * 获取设备型号信息
     */
    @SuppressWarnings("deprecation")
    public static String getTerminalInfo(Context context) {
        String NewLine = "\n";
        StringBuffer sb = new StringBuffer();

        try {
            PackageManager pm = context.getPackageManager();
            // Only the version name and code are used. A missing package is logged, and the report
            // continues without them.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                sb.append("versionName=" + versionName + NewLine);
                sb.append("versionCode=" + versionCode + NewLine);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getTerminalInfo", "an error occured when collect package info", e);
        }

        // Reflects over every field Build declares and writes one "NAME=value" line for each. A
        // field whose read or toString fails, such as one holding null, is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString() + NewLine);
                Log.d("getTerminalInfo", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("getTerminalInfo", "an error occured when collect crash info", e);
            }
        }
        return sb.toString();
    }

    public static String getAreaCodeValue(String value) {
        // '+' is a regex metacharacter, so it is escaped. Example: "Area(+86)" splits into "Area("
        // and "86)", and removing ")" gives "86". Text without '+' gives null, and a null value
        // throws.
        String[] split = value.split("\\+");
        return (split.length >= 2) ? split[1].replace(")", "") : null;

    }
}
