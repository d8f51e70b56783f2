/*
 * Thin logging wrappers over Timber, three per priority. The message overloads take a lambda and,
 * through ifPlanted, build and log it only when at least one Timber tree is planted.
 * Throwable-only overloads call Timber directly without that check. JvmName exposes these
 * functions to Java as static members of Slimber.
 */
@file:JvmName("Slimber")

package unnamed

import timber.log.Timber

/**
 * The else branch is empty, so both branches yield Unit.
 */
inline fun ifPlanted(crossinline action: () -> Unit) =
        if (Timber.treeCount != 0) action.invoke() else {
        }

/**
 * crossinline is needed because message is called inside the lambda passed to ifPlanted.
 */
inline fun e(crossinline message: () -> String) = ifPlanted {
    Timber.e(message())
}

inline fun e(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.e(throwable, message())
}

inline fun e(throwable: Throwable) = Timber.e(throwable)

inline fun w(crossinline message: () -> String) = ifPlanted {
    Timber.w(message())
}

inline fun w(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.w(throwable, message())
}

inline fun w(throwable: Throwable) = Timber.w(throwable)

inline fun i(crossinline message: () -> String) = ifPlanted {
    Timber.i(message())
}

inline fun i(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.i(throwable, message())
}

inline fun i(throwable: Throwable) = Timber.i(throwable)

inline fun d(crossinline message: () -> String) = ifPlanted {
    Timber.d(message())
}

inline fun d(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.d(throwable, message())
}

inline fun d(throwable: Throwable) = Timber.d(throwable)

inline fun v(crossinline message: () -> String) = ifPlanted {
    Timber.v(message())
}

inline fun v(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.v(throwable, message())
}

inline fun v(throwable: Throwable) = Timber.v(throwable)

inline fun wtf(crossinline message: () -> String) = ifPlanted {
    Timber.wtf(message())
}

inline fun wtf(throwable: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.wtf(throwable, message())
}

inline fun wtf(throwable: Throwable) = Timber.wtf(throwable)

inline fun log(priority: Int, t: Throwable, crossinline message: () -> String) = ifPlanted {
    Timber.log(priority, t, message())
}

inline fun log(priority: Int, crossinline message: () -> String) = ifPlanted {
    Timber.log(priority, message())
}

/**
 * Unlike the other overloads, this one is not inline.
 */
fun log(priority: Int, throwable: Throwable) = Timber.log(priority, throwable)
