package com.evriro.taonga.privacy

/** Indicates an error with usercentrics */
class UsercentricsException(msg: String) : Throwable(msg)
