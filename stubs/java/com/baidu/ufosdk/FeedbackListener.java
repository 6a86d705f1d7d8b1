// Stand-in for the feedback SDK's listener type (com.baidu.ufosdk): the screens only read it from UfoConfig.
package com.baidu.ufosdk;

public interface FeedbackListener {
}
