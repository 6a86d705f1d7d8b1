/*
 * Holds a face name and score as plain fields, and builds a locker user name from the device id.
 * buildLockerName compares it with the face user name saved in LockerPreferences so the result
 * never equals the saved one.
 */
package com.baidu.locker.unlock.face;

import android.content.Context;

import com.baidu.locker.util.DeviceUtils;
import com.baidu.locker.util.LockerPreferences;

public final class FaceSettings {
    private String name = "";
    private double score;

    /**
     * @param name_ the name to set
     */
    public final void setName(final String name_) {
        this.name = name_;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param score_ the score to set
     */
    public final void setScore(final double score_) {
        this.score = score_;
    }

    /**
     * @return the score
     */
    public final double getScore() {
        return score;
    }

    public static String buildLockerName(final Context context) {
        String result = "locker_" + DeviceUtils.getDeviceId(context);

        String savedFaceName = new LockerPreferences(context).getFaceUserName();

        // With device id D and saved name "locker_D" the result is "locker_D1", while saved
        // "locker_D1" gives "locker_D", so the two names alternate.
        if (result.equals(savedFaceName)) {
            result += "1";
        }

        return result;
    }
}
