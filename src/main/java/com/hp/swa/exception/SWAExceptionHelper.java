/*
 * Maps a PatchException onto this hierarchy, keeping only its message: type "business" becomes
 * BusinessException, and any other type, null included, becomes SystemException.
 */
package com.hp.swa.exception;

import com.hp.csrd.patchcore.exception.PatchException;

public abstract class SWAExceptionHelper {
   public static SWAException convertPatchException(PatchException e) {
      if ("business".equals(e.getType())) {
         return new BusinessException(e.getMessage());
      }
      return new SystemException(e.getMessage());
   }
}
