/*
 * Selects where SpeakerRecognizer gets the user id and register text: OUTER uses values set by the
 * caller, while INNER uses UserIdProvider and generated text.
 */
package com.baidu.speech.speakerrecognition;

import java.util.ArrayList;
import java.util.List;

public enum Strategy {
    OUTER(0, "setUserId() and setRegisterText()"),
    INNER(1, "unuse setUserId() or setRegisterText(), generate by sdk");

    private final int id;
    private final String description;

    Strategy(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public final int getId() {
        return id;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Linear search by numeric id. Any id other than 0 or 1 gives null, which setStrategy rejects
     * with ERROR_PARAM_INVALID.
     */
    public static Strategy getInstanceById(int id) {
        for (Strategy value : Strategy.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * Constant names in declaration order: OUTER, then INNER.
     */
    public static List<String> getNames() {
        List<String> list = new ArrayList<String>();
        for (Strategy s : Strategy.values()) {
            list.add(s.name());
        }
        return list;
    }
}
