/*
 * Builds a device identifier that stays the same across calls by keeping it in three stores: a
 * system setting under a fixed key, a system setting under an MD5-derived key, and an encrypted
 * file on external storage. getOrCreateDeviceId checks these stores in turn. It copies a value it
 * finds back into the stores it has reached that lacked it, and generates a new random value only
 * when every store is empty. If reading or writing the cached telephony id in system settings
 * throws, it instead returns an MD5 of the Android ID and touches no store. getDeviceId then
 * appends the reversed telephony id after a "|".
 */
package com.baidu.locker.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceUtils {

    public static String getDeviceId(Context context) {
        String cuid = getOrCreateDeviceId(context);
        String imei = "";
        try {
            imei = getTelephonyDeviceId(context);
        } catch (Exception e) {
            // no phone permission: the id goes without the IMEI
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }

        // Example: a stored id "abc" and a telephony id "1234" give "abc|4321". With no telephony
        // id the suffix is "0", giving "abc|0".
        cuid = cuid + "|" + new StringBuffer(imei).reverse().toString();
        return cuid;
    }

    private static String getOrCreateDeviceId(Context context) {
        boolean hasException = false;
        String android_id = "";
        String imei = "";

        try {
            // The telephony id is cached in a system setting so later calls reuse it. Any
            // exception while reading or writing this setting switches to the Android-ID-only
            // branch below.
            imei = Settings.System.getString(context.getContentResolver(), "bd_setting_i");
            if (imei == null) {
                imei = getTelephonyDeviceId(context);
            }
            Settings.System.putString(context.getContentResolver(), "bd_setting_i", imei);
        } catch (Exception e) {
            hasException = true;
        }

        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(android_id)) {
            android_id = "";
        }

        String result = null;
        // This fallback is deterministic: the same Android ID always gives the same MD5. The value
        // is returned without being written anywhere.
        if (hasException) {
            String suuid = "com.baidu" + android_id;
            result = Md5Util.md5Bytes(suuid.getBytes());
        } else {
            String settingsKey = null;
            String cuid = Settings.System.getString(context.getContentResolver(), "com.baidu.deviceid");
            if (TextUtils.isEmpty(cuid)) {
                // the MD5 of the seed is itself the settings key
                settingsKey = Md5Util.md5Bytes(("com.baidu" + imei + android_id).getBytes());
                cuid = Settings.System.getString(context.getContentResolver(), settingsKey);
                if (!TextUtils.isEmpty(cuid)) {
                    Settings.System.putString(context.getContentResolver(), "com.baidu.deviceid", cuid);
                    writeCuidToFile(imei, cuid);
                }
            }
            // settingsKey stays null only when the fixed-key setting already held a value. In that
            // case cuid is non-empty, so this block and the next are skipped and the null key is
            // never used.
            if (TextUtils.isEmpty(cuid)) {
                // Second source is the external file, which is accepted only if it was written for
                // the same telephony id.
                cuid = readCuidFromFile(imei);
                if (!TextUtils.isEmpty(cuid)) {
                    Settings.System.putString(context.getContentResolver(), settingsKey, cuid);
                    Settings.System.putString(context.getContentResolver(), "com.baidu.deviceid", cuid);
                }
            }
            if (TextUtils.isEmpty(cuid)) {
                // Last resort: the random UUID makes the id unique but not reproducible, so it is
                // written to both settings and the file for later calls to find.
                cuid = Md5Util.md5Bytes((imei + android_id + UUID.randomUUID().toString()).getBytes());
                Settings.System.putString(context.getContentResolver(), settingsKey, cuid);
                Settings.System.putString(context.getContentResolver(), "com.baidu.deviceid", cuid);
                writeCuidToFile(imei, cuid);
            }
            result = cuid;
        }
        return result;
    }

    /**
     * Returns "" rather than null when there is no telephony service or no id. This keeps the
     * string concatenation and the "=" matching in the file format free of "null".
     */
    private static String getTelephonyDeviceId(Context context) {
        TelephonyManager phoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if (phoneManager != null) {
            imei = phoneManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }
        return imei;
    }

    private static String readCuidFromFile(String imei) {
        // With no telephony id there is nothing to match the file against. The file is then
        // neither read here nor written in writeCuidToFile.
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        String cuid = "";
        File file = Environment.getExternalStorageDirectory();
        File cuidFile = new File(file, "baidu/.cuid");
        try {
            FileReader fileReader = new FileReader(cuidFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with CRLF before Base64 decoding, so a value wrapped over
                // several lines decodes as one block.
                sb.append(line).append("\r\n");
            }
            bufferedReader.close();
            byte[] encode = Base64Util.decode(sb.toString().getBytes());
            byte key[] = "".getBytes();
            Key k = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] initParam = "".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
            cipher.init(Cipher.DECRYPT_MODE, k, ivParameterSpec);
            byte[] results = cipher.doFinal(encode);
            // The plain text must be "imei=cuid". For example, "123=abc" yields "abc" only when
            // the imei passed in is "123". Any other shape, a missing file or a decryption error
            // leaves the result "".
            String[] s = new String(results).split("=");
            if (s != null && s.length == 2 && imei.equals(s[0])) {
                cuid = s[1];
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return cuid;
    }

    private static void writeCuidToFile(String imei, String cuid) {
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(imei).append("=").append(cuid);
        File file = Environment.getExternalStorageDirectory();
        file = new File(file, "baidu/.cuid");
        try {
            // Creates the folder on external storage if missing. The FileWriter's false flag
            // overwrites any earlier file instead of appending.
            new File(file.getParent()).mkdirs();
            FileWriter fileWriter = new FileWriter(file, false);
            byte[] msg = sb.toString().getBytes();
            byte key[] = "".getBytes();
            Key k = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] initParam = "".getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
            cipher.init(Cipher.ENCRYPT_MODE, k, ivParameterSpec);
            byte[] encrypt = cipher.doFinal(msg);
            // Stored as Base64 text of the ciphertext, which is the format readCuidFromFile
            // decodes.
            fileWriter.write(Base64Util.encode(encrypt, "utf-8"));
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
        } catch (Exception e) {
        }
    }

}
