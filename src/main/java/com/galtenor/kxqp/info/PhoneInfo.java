/*
 * Gathers device facts: CPU hardware name and total RAM parsed from /proc files, Huawei maker and
 * model checks, a stub-application check, and an advertising id. Manufacturer, brand, model and
 * the id are cached in static fields after the first non-empty read. The id is looked up in
 * memory, then in the "user_phone_info" preferences, then through NetworkUtil, and written back to
 * preferences when found. Read and parse failures are logged or swallowed, giving null or a
 * zero-memory string instead of an exception.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.util.base.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * 获取手机信息
 * */
public class PhoneInfo extends NetworkUtil {

    /**
     * Cached on the first isHuaweiPhone call; an empty value is fetched again next time.
     */
    private static String manufacturer;
    private static String brand;
    private static String model;

    /**
     * Matched whole and case-insensitively against the device model in isHuaweiModel.
     */
    private static final List<String> huaweiModels = Arrays.asList(
            "HRY-AL00", "HRY-TL00", "DUA-AL00", "DUA-TL00", "DRA-AL00", "DRA-TL00"
    );
    /**
     * In-memory copy of the id so repeat calls skip preference and network lookups.
     */
    private static String phoneAid;


    public static String getPlaceholderId(Context context) {
        return  "";
    }

    public static String getCpuName() {
        String cpuName = null;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String line = null;
            String[] aResult;
            Map<String, String> infoMaps = new HashMap<>();
            while ((line = br.readLine()) != null) {
                // Splits on the first colon followed by whitespace, so "Hardware\t: Qualcomm"
                // becomes key "Hardware" and value "Qualcomm"; lines without that pattern are
                // skipped. A repeated key keeps its last value.
                aResult = line.split(":\\s+", 2);
                if (aResult.length > 1) {
                    if (aResult[0] != null && !TextUtils.isEmpty(aResult[0].trim())) {
                        infoMaps.put(aResult[0].trim(), aResult[1].trim());
                    }
                }
            }
            Log.d("PhoneInfoUser", "getCpuName: infoMap size = " + infoMaps.size());
            // Null when the file has no "Hardware" line or could not be read.
            cpuName = infoMaps.get("Hardware");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("PhoneInfoUser", "getCpuName: cpuName = " + cpuName);
        return cpuName;
    }

    /**
     * 获取当前手机的运存（即运行内存大小）
     */
    public static String getTotalMemory(boolean realValue) {
        BufferedReader bufferedReader = null;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            String buffer = bufferedReader.readLine();
            // Only the first line is parsed; its second token is the total in KB, e.g. "MemTotal:
            // 3900000 kB". Any failure leaves the total at 0.
            String[] arrayOfString = buffer.split("\\s+");
            String result = arrayOfString[1];
            initial_memory = Long.valueOf(result);//获得系统总内存，单位KB
        } catch (Exception e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                }
            }
        }
        if (realValue) {
            float mod = 1024;
            // KB to GB: 3,900,000 / 1024 / 1024 is about 3.72, formatted "3.72GB". Locale.ENGLISH
            // keeps the decimal point a dot so the number can be parsed back.
            float fSize = initial_memory / mod / mod;
            String strMemory = String.format(Locale.ENGLISH,"%.2fGB", fSize);
            return strMemory;
        }
        final String GB = "GB";
        final String MB = "MB";
        final String KB = "KB";
        String size = null;
        // Picks a unit by size: under 1024 KB stays KB, under 1,048,576 KB becomes whole MB, e.g.
        // 2048 KB gives "2MB"; larger values become GB with two decimals.
        if (initial_memory < 1024) {
            size = String.valueOf(initial_memory) + KB;
        } else if (initial_memory < 1048576) {
            size = String.valueOf(initial_memory / 1024) + MB;
        } else {
            float mod = 1024;
            float fSize = initial_memory / mod / mod;
            size = String.format(Locale.ENGLISH,"%.2f", fSize);
            size+=GB;
        }
        return size;
    }

    /**
     * 4G或者小于4G返回true，否则返回false
     */
    public static boolean isMemoryLessThan4G(Context context) {
        // The realValue form always ends in "GB", so the suffix is stripped and the rest parsed.
        // An unread file gives "0.00GB", which counts as 4 GB or less.
        String strMemory = getTotalMemory(true);
        Log.d("PhoneInfoUser", "memoryLessThan4G: " + strMemory);
        if (strMemory.endsWith("GB")) {
            String strSize = strMemory.substring(0, strMemory.indexOf("GB"));
            float fSize = Float.parseFloat(strSize);
            return fSize <= 4;
        } else if (strMemory.endsWith("MB") || strMemory.endsWith("KB")) {
            return true;
        }
        return false;
    }

    /**华为手机true，其他返回false**/
    public static boolean isHuaweiPhone() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = getManufacturer();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = getBrand();
        }
        // Either the manufacturer or the brand equal to "huawei", in any case, is enough.
        boolean isHuawei = "huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand);
        Log.d("PhoneInfoUser", "isHuaweiPhone: " + isHuawei);
        return isHuawei;
    }

    /**华为机型true，其他返回false**/
    public static boolean isHuaweiModel() {
        if (TextUtils.isEmpty(model)) {
            model = getModel();
        }
        boolean isHuawei = false;
        for (String huaweiModel : huaweiModels) {
            if (huaweiModel.equalsIgnoreCase(model)) {
                isHuawei = true;
                break;
            }
        }
        Log.d("PhoneInfoUser", "isHuaweiModel: " + isHuawei);
        return isHuawei;
    }

    public static boolean isStubApp(ApplicationInfo applicationInfo) {
        // A null class name counts as not a stub application.
        return applicationInfo.className != null &&
                (applicationInfo.className.startsWith("com.qihoo.util.StubApp") || applicationInfo.className.startsWith("com.stub.StubApp"));
    }

    public static String getPhoneAid(Context context) {
        // A cached non-empty id is returned first; an empty result is not cached, so the lookups
        // are repeated on the next call.
        if (!TextUtils.isEmpty(phoneAid)) {
            return phoneAid;
        }
        phoneAid = SpManager.getString(context, "user_phone_info", "phone_aid", "");
        if (!TextUtils.isEmpty(phoneAid)) {
            return phoneAid;
        }
        // Only reached when neither memory nor preferences hold an id; a non-empty result is saved
        // so later runs read it from preferences.
        phoneAid = NetworkUtil.getAid(context);
        if (!TextUtils.isEmpty(phoneAid)) {
            SpManager.putString(context, "user_phone_info", "phone_aid", phoneAid);
        }
        return phoneAid;
    }
}
