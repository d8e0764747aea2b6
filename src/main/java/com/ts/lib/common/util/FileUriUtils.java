/*
 * Declares only a private constructor, so no code outside can create an instance.
 */
package com.ts.lib.common.util;

public final class FileUriUtils {


    private FileUriUtils() {
    }


}
