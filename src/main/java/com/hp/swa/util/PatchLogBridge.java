/*
 * Forwards patch-library log items to Log: items on enabled "error" or "dataerror" channels print
 * as ERROR, "debug" as DEBUG, and any other channel is dropped.
 */
package com.hp.swa.util;

import com.hp.csrd.patchcore.util.log.ILogable;
import com.hp.csrd.patchcore.util.log.LoggerBase;

public class PatchLogBridge extends LoggerBase {
   public void log(ILogable item) {
      String channel = item.getChannel();
      if (!isChannelEnabled(channel)) {
         return;
      }
      String text = item.getText();
      if ("error".equals(channel) || "dataerror".equals(channel)) {
         Log.log(Log.ERROR, text);
      } else if ("debug".equals(channel)) {
         Log.log(Log.DEBUG, text);
      }
   }
}
