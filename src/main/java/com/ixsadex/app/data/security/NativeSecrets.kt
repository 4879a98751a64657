/*
 * Loads the meteosecrets native library on first use of the object and exposes three string
 * getters implemented in native code.
 */
package com.ixsadex.app.data.security

object NativeSecrets {
    init {
        System.loadLibrary("meteosecrets")
    }

    external fun getBaseUrl(): String
    external fun getUsername(): String
    external fun getPassword(): String
}
